/*
 * SignGATE(상용 PKI 툴킷) 의 signgate.javax.crypto 대용 stand-in: 대칭키.
 */
package signgate.javax.crypto;

import java.security.Key;

public interface SecretKey extends Key {
}
