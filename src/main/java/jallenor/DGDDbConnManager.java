package jallenor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import signgate.crypto.util.Base64Util;
import signgate.crypto.util.CipherUtil;

/**
 * Holds dbconn.conf entries as a table. Each file line is "enc(key)|enc(value)", where each part
 * is encrypted with the key from dbconn.key and then Base64 encoded.
 */
public class DGDDbConnManager {
	
	private DGDProperty _DGDProperty = null; 
	private static DGDDbConnManager instance;			// 자신의 인스턴스
	private byte fixedKey[] = null; // key: 설정 폴더의 dbconn.key 에서 읽는다
	private byte iv[] = "0123456789012345".getBytes();  // 고정 IV
	private Hashtable ht = null;
	private String DefaultFilePath = null;
	
	/*
	 * readInfo 생성자
	 * 파일에서 값을 읽어서 hashtable에 저장한다. ( 값을 암호화 되어 있을경우 복호화 된다.)
	 */
	public DGDDbConnManager()
	{
		String readFile = null;
		BufferedReader br = null;
		try
		{
			// Needs DGDProperty to be initialised first; otherwise the exception is caught and ht
			// stays null.
			_DGDProperty = DGDProperty.getInstance();
			DefaultFilePath = _DGDProperty.getConfigPath() + File.separator + "dbconn.conf";
			
			readFile = _DGDProperty.getConfigPath() + File.separator + "dbconn.key";
			br = new BufferedReader(new FileReader(readFile));
			// Only the first line of dbconn.key is used, trimmed, in the platform default charset.
			fixedKey = br.readLine().trim().getBytes();
			br.close();
			readFile = DefaultFilePath;
			br = new BufferedReader(new FileReader(DefaultFilePath));
			String readStr = null;
			StringTokenizer st = null;
			Hashtable table = new Hashtable();	// 모두 읽은 뒤에만 ht 로 둔다
			
			while ((readStr = br.readLine()) != null) 
			{
				readStr = readStr.trim();
				// A blank line or a line without "|" throws, and so does a part that fails to
				// decrypt (null put). Any of these abandons the whole load.
				st = new StringTokenizer(readStr, "|");
				String key = decryptData(st.nextToken().trim());
				String value = decryptData(st.nextToken().trim());
				table.put(key, value);
			}
			ht = table;
		 } 
		catch(Exception e)
		{
			// Failures are only logged; the instance is left with ht null.
			System.out.println("Can't read the file [" + readFile + "]");
		} 
		finally
		{
			if(br != null) try { br.close(); } catch(IOException e) {}
		}
	}
	
	/*
	 * getInstance 메소드
	 * 파일에서 Hashtable값을 읽어와서 저장한 후, 반환시키는 메소드
	 */
	public synchronized static DGDDbConnManager getInstance()
	{
		// While loading fails, every call rebuilds the instance and rereads both files.
		if(instance == null || instance.ht == null)	// 읽지 못한 인스턴스는 다시 읽는다
		{
			instance = new DGDDbConnManager();
		}
		return instance;
	}	
		
	/*
	 * replaceValue 메소드
	 * 기존에 존재하는 Key에 대해서 value를 변경하는 메소드. 
	 */
	public synchronized boolean replaceValue( String key , String value )
	{
		try
		{
			if(!searchKey(key)){
				System.out.println("존재하지 않는 Key 있습니다."); 
				return false;
			}
			// 기존 값을 복사해서 값 변경전으로 되돌리기 위함..
			String beforeValue = (String)ht.get(key);
			ht.put( key , value );
			if( writeInfo() )
				return true;
			else
			{
				ht.put( key , beforeValue );
				return false;
			}	
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}	
	
	/*
	 *  inputValue 메소드
	 *  사용자가 입력한 key에 대한 새로운 값 value를 입력하면 return값으로 boolean형이 넘어오게 됨.
	 */
	public boolean inputValue( String key , String value)
	{
		try
		{
			if(searchKey(key)){
				System.out.println("기존에 존재하는 Key가 있습니다.");
				return false;
			}
			ht.put( key , value );
			if(writeInfo())
				return true;
			else{
				ht.remove(key);//추가된 값을 되돌려 놓음..
				return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/*
	 *  searchKey
	 *  사용자가 입력한 key에 대해서 값이 Hashtable에 존재하는 값인가를
	 *  return값으로... boolean형이 넘어오게 됨.
	 */
	public boolean searchKey( String key ){
		return ht.containsKey(key);
	}
	
	/*
	 *  searchValue
	 *  key에 해당하는 값을 리턴하는 메소드
	 */ 
	public String searchValue(String key){
		String value = null ;
		try
		{
			// A null key matches nothing and yields null.
			Enumeration keys = ht.keys();
			String htkey = "";
			while(keys.hasMoreElements()){
				htkey = (String)keys.nextElement();
				if(htkey.equals(key)){
					value = (String)ht.get(key);
					break;
				}
			}
			return value;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * removeKey 메소드
	 * Hashtavble에 존재하는 key를 삭제 하는 메소드
	 */
	public boolean removeKey( String key ){
		try{
			// Removing an absent key still rewrites the file and returns true if the write
			// succeeds.
			String beforeValue = (String)ht.get(key);
			ht.remove(key);
			if(writeInfo())
				return true;
			else
			{
				ht.put( key , beforeValue );
				return false;
			}	
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/*
	 *  getHashValue
	 *  Hashtable에 저장되어 있는 값들을 불러오는 메소드 
	 */ 
	private byte[] getHashValue(){
		try{
			// The whole table is re-encrypted on every write. Hashtable order is unspecified, so
			// line order in the file may change.
			Enumeration keys = ht.keys();
			String returnString="";
			String key ="";
			while(keys.hasMoreElements()){
				key = (String)keys.nextElement();
				returnString += encryptData(key);
				returnString +="|";
				returnString += encryptData((String)ht.get(key));
				returnString +="\n";
			}
			return returnString.getBytes();
		}
		catch(Exception e){
			e.printStackTrace();
			return null ;
		}
	}
	
	
	/*
	 * 	암호화 메소드.
	 * 	암호화 후 Base64형식으로 인코딩.
	 */
	
	private String encryptData( String flatData ){
		try
		{
			CipherUtil cu = new CipherUtil();
			if (!cu.encryptInit(fixedKey, iv))
			{
				System.out.println(cu.getErrorMsg());
				return null;
			}
			byte[] encrypted = cu.encryptUpdate(flatData.getBytes());
			if (encrypted == null)
			{
				System.out.println(cu.getErrorMsg());
				return null;
			}
			
			cu.encryptFinal();
			return Base64Util.encode(encrypted);
		}
		catch( Exception e)
		{
			e.printStackTrace();
			return null;
		}
			
	}
	

	/*
	 * 	복호화 메소드 
	 *  Base64로 인코딩된 것을 복호화 수행.	
	 */
	private String decryptData( String encData )
	{
		// Returns null on any failure, which the constructor turns into a load failure.
		try
		{
			byte[] encDataByte = Base64Util.decode(encData);
			CipherUtil cu = new CipherUtil();
			if (!cu.decryptInit(fixedKey))
			{
				System.out.println(cu.getErrorMsg());
				return null;
			}

			byte[] plainData = cu.decryptUpdate(encDataByte);
			if (plainData == null)
			{
				System.out.println(cu.getErrorMsg());
				return null;
			}
			return new String(plainData);
		}
		catch( Exception e)
		{
			e.printStackTrace();
			return null;
		}	
	}	
	
	/*
	 * writeInfo 메소드
	 */
	private synchronized boolean writeInfo() throws IOException, Exception{
		// 기존의 값을 변경하고, hashtable에 변경된 값을 불러온 후, 그값을 파일로 써준다.
		FileOutputStream fos = null;
		try
		{
			// Serialising before opening the file matters because FileOutputStream truncates it; a
			// null result leaves the file untouched.
			byte writeByte[] = getHashValue();
			if( writeByte == null ){
				return false;
			}
			fos = new FileOutputStream(DefaultFilePath);
			fos.write(writeByte);
			fos.close();
			return true;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			throw ioe;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(fos != null)
				fos.close();
		}
	}	
}
