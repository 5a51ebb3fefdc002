package dorvaza.pem.sdk;

import android.util.Base64;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

public class PEMUrl
{	
	public PEMInfo info;
	public Map<String, String> params;
	private String url;
	
	public static final String PEM_SCHEME = "PEM://";	

	
	public String getUrl() {
		return url;
	}

	
	public PEMUrl()
	{
		info = new PEMInfo();
		// A TreeMap, so toString writes the parameters in key order.
		params = new TreeMap<String, String>();
	}
	
	/**
	 * The scheme match ignores case. A rest with no '?' is taken as URL-safe Base64 and decoded
	 * again into the plain form.
	 */
	public static PEMUrl Decode(String url) throws Exception
	{
		PEMUrl ret = null;
		if( url.length() <= PEM_SCHEME.length() ) {
			throw new Exception( "url too short" );
		}
		if( !url.subSequence(0, PEM_SCHEME.length()).toString().toUpperCase().equals(PEM_SCHEME) ) {
			throw new Exception( "unsupport format" );
		}
		url = url.substring( PEM_SCHEME.length() );
		if( url.contains( "?" ) ) {
			ret = _Decode( url );
		}
		else {
			// The decoded bytes become a String in the platform default charset.
			String newUrl = new String( Base64.decode( url, Base64.URL_SAFE ) );
			ret = _Decode( newUrl );
		}
		return ret;
	}
	
	/*
	 * "PEM://admin@12345:192.168.1.119:6888/dev/NetDecoder_1?v=192.168.1.58:c1"
	 */
	private static PEMUrl _Decode(String url) throws Exception
	{
		PEMUrl decUrl = new PEMUrl();
		
		String[] tmp = null;
		
		// More than one '?' also gives a length other than 2 and is rejected.
		tmp = url.split( "\\?" );
		if( tmp.length != 2 ) {
			throw new Exception( "without channel name" );
		}
		
		{
			String[] params_ = tmp[1].split("&");	
			for( int i=0; i<params_.length; ++i ) {
				// Only pieces with exactly one '=' are kept, so "x" and "k=a=b" are dropped; for a
				// repeated key the last value wins.
				String[] kv = params_[i].split( "=" );
				if( kv.length == 2 ) {
					decUrl.params.put( kv[0], URLDecoder.decode( kv[1] ) );
				}
			}
			
			decUrl.info.chaName = decUrl.params.get( "v" );
			if( decUrl.info.chaName == null ) {
				throw new Exception( "without channel name" );
			}
		}
		
		
		// The device name is the second '/' segment: for "h/a/b", devName is "a" and "b" is
		// ignored.
		String[] paths = tmp[0].split( "/" );
		if( paths.length < 2 ) {
			throw new Exception( "without device name" );
		}
		decUrl.info.devName = paths[1];
		
		// Three parts means user@pwd:addr:port. Two parts means user@pwd:addr, or addr:port when
		// there is no '@'. One part means addr only. A port over 32767 keeps its 16 bits in the short.
		String[] userInfo = paths[0].split( ":" );
		if( userInfo.length == 3 ) 
		{	
			try {
				decUrl.info.port = (short) Integer.parseInt( userInfo[2] );
			}
			catch( NumberFormatException e ) {
				throw e;
			}
			decUrl.info.addr = userInfo[1];
			String[] auInfo = userInfo[0].split( "@" );
			if( auInfo.length != 2 ){
				throw new Exception( "error authorization info" );
			}
			decUrl.info.userName = auInfo[0];
			decUrl.info.passWord = auInfo[1];
		}
		else if( userInfo.length == 2 )
		{
			if( userInfo[0].contains( "@" ) ) {
				decUrl.info.addr = userInfo[1];
				String[] auInfo = userInfo[0].split( "@" );
				if( auInfo.length != 2 ){
					throw new Exception( "error authorization info" );
				}
				decUrl.info.userName = auInfo[0];
				decUrl.info.passWord = auInfo[1];
			}
			else {
				decUrl.info.addr = userInfo[0];
				try {
					decUrl.info.port = (short) Integer.parseInt( userInfo[1] );
				}
				catch( NumberFormatException e ) {
					throw e;
				}
			}
		}
		else if( userInfo.length == 1 ) {
			decUrl.info.addr = userInfo[0];
		}
		else {
			throw new Exception( "unsupport format" );
		}

		
		
		return decUrl;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( PEM_SCHEME );
		// Credentials are written only when they differ from admin/12345.
		if( !info.userName.equals("admin") || !info.passWord.equals("12345") ) {
			sb.append( info.userName ).append( "@" ).append( info.passWord ).append( ":" );
		}
		sb.append( info.addr );
		if( info.port != 6888)
		{
			// Masking with 0xFFFF writes a port stored as a negative short back as its unsigned
			// value.
			sb.append( ":" ).append( info.port & 0xFFFF );
		}
		sb.append( "/" ).append( info.devName );
		sb.append("?").append( "v=" ).append( info.chaName );
		// Values are appended as stored, without URL-encoding them again.
		for( String key : params.keySet() ) {
			if( !key.equals("v") ) {
				sb.append( "&" ).append( key ).append( "=" );
				String value = params.get( key );
				if( value != null ) {
					sb.append( value );
				}
			}
		}
		return sb.toString();
	}
	
}
