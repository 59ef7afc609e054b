/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: 이 프로젝트가 부르는 멤버만, JDK 의 java.util.Base64 로 처리한다.
 */
package signgate.crypto.util;

import java.util.Base64;

public class Base64Util {

    /* 한 줄로 인코딩 */
    public static String encode(byte[] data) {
        return encode(data, false);
    }

    /* lineBreak 가 true 면 64 자마다 줄을 바꾼다 */
    public static String encode(byte[] data, boolean lineBreak) {
        if (data == null) return null;
        Base64.Encoder encoder = lineBreak ? Base64.getMimeEncoder(64, "\n".getBytes()) : Base64.getEncoder();
        return encoder.encodeToString(data);
    }

    public static byte[] decode(String data) throws InvalidBase64Exception {
        try {
            return Base64.getDecoder().decode(data.replaceAll("\\s", ""));
        } catch (RuntimeException e) {
            throw new InvalidBase64Exception("잘못된 Base64 데이터입니다. : " + e.getMessage());
        }
    }
}
