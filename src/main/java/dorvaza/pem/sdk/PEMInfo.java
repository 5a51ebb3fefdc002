package dorvaza.pem.sdk;

/**
 * Address of one video channel, as PEMUrl decodes it. The defaults are the ones PEMUrl.toString
 * leaves out: user admin, password 12345, port 6888.
 */
public class PEMInfo
{
	public String addr;
	/**
	 * port is a short, so ports above 32767 do not fit as positive values.
	 */
	public short port = 6888;
	public String userName = "admin";
	public String passWord = "12345";
	public String devName;
	public String chaName;
}
