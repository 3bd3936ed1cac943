/*
 * Authorizes report requests by RSA signature. The caller sends a hex signature and a millisecond
 * timestamp, and the filter rebuilds the signed text from the template name, op, timestamp and
 * session user name, then verifies it against a public key. The key is fetched over HTTP from
 * keyURL as "modulus&exponent" and held in a static field shared by every instance. init4Server
 * starts timer retries with growing delays that continue while the key is missing and this filter
 * type is configured, and verify also loads the key on demand. The static key and retry count are
 * reset when the servlet context stops, and keyURL is stored in XML under PFKEYURL.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.CustomConfigManager;
import com.fr.data.NetworkHelper;
import com.fr.general.FRLogger;
import com.fr.general.http.HttpClient;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.filter.core.RSAUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DigitalSignPrivilegeFilter extends BasePrivilegeFilter {

	private static final long serialVersionUID = 1L;

    private static final String XML_TAG = "PFKEYURL";
	/**
	 * Parameters are tried in this order, and the first non-blank value is the name that gets
	 * signed.
	 */
	private static final String []CHECK_NAMES = new String[]{
        "reportlet",    
        "reportlets",
        "chartlet",    
		"formlet",
		"resultlet"
    };

    /**
     * Internal results of doFilter, which filter maps to votes.
     */
    private static final int SUCCESS = 1;
	private static final int TIMEOUT = 0;
    private static final int ERROR = -1;
    /**
     * Base retry delay in milliseconds. Attempt n waits n*n times this value, so the first three
     * retries wait 2000, 8000 and 18000 ms.
     */
    public static int TIME_OUT = 2000;

    /**
     * Static so that every instance and the static verify share one key. Null means the key is not
     * loaded yet.
     */
    private static PublicKey publicKey = null;
    private static int toGetKeyCount = 0;

    static{
        // The reset makes a restarted context fetch the key again and restart the delays from the
        // shortest.
        ServletContext.addServletContextListener(new ServletContextAdapter(){
            public void onServletStop(){
                publicKey = null;
                toGetKeyCount = 0;
            }
        });
    }

    private String keyURL = null;

	public DigitalSignPrivilegeFilter() {}

	public DigitalSignPrivilegeFilter(String keyURL) {
		this.keyURL = keyURL;
	}

	public String getKeyURL() {
		return keyURL;
	}

	public void setKeyURL(String keyURL) {
		this.keyURL = keyURL;
	}

	//需要在启动的时候就把Key取出
    @Override
	public void init4Server() {
		//启动时不直接取key，也不打印错误信息
		toGetPublicKey(false);
	}

    //取不到key时按调用次数递增间隔定时重试
    private static synchronized void toGetPublicKey(boolean throwErrorLog){

        // The count grows on every call, including the first one from init4Server, and sets the
        // next delay.
        toGetKeyCount ++;

        // Only timer-driven retries fetch the key and log failures. The first call from
        // init4Server just schedules the first retry.
        if (throwErrorLog){
            try {
                getPublicKey();
            } catch (Exception e){
                FRLogger.getLogger().error(e.getMessage());
            }
        }

        // Retries stop once the configured filter is no longer of this type.
        if (!(PrivilegeManager.getProviderInstance().getPrivilegeFilter() instanceof DigitalSignPrivilegeFilter)) {
            return;
        }

        if (publicKey == null) {
            // The shared timer is cancelled before being replaced, so only one retry is pending at
            // a time.
            if (PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null) {
                PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
            }
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER = new Timer();
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.schedule(new TimerTask() {
                @Override
                public void run() {
                    toGetPublicKey(true);
                }
            }, toGetKeyCount*toGetKeyCount*TIME_OUT);

        }
    }

    /**
     * 如果系统启动不去放权系统取key，当要去客户的放权系统的时候未初始化，此时调用方法得到key值
     * @throws Exception 也有可能根本没有放权系统地址，出此异常
     */
    public static synchronized void getPublicKey() throws Exception{
        // A key that is already loaded returns at once. Otherwise the method throws when the
        // configured filter is not this type, its keyURL is blank, or the server answers with a
        // status other than 200.
        if(publicKey != null){
            return;
        }

        PrivilegeFilter filter = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
        if(!(filter instanceof DigitalSignPrivilegeFilter)){
            throw new Exception("No DigitalSign Settings Info exists!");
        }
        String keyUrl = ((DigitalSignPrivilegeFilter) filter).getKeyURL();
        if (StringUtils.isBlank(keyUrl)) {
            throw new Exception("Get PublicKey Url is blank");
        }
        HttpClient httpNet = new HttpClient(keyUrl);
        int resultCode = httpNet.getResponseCode();
        if (resultCode != 200){
            throw new Exception("Get PublicKey method failed, status is : " + resultCode);
        }
        
        generateKey(httpNet);
    }

    /**
     * Parses the body as a decimal modulus and exponent split by exactly one "&", and any other
     * shape throws. For example, "3233&17" gives modulus 3233 and exponent 17. The HTTP connection
     * is released in finally whether parsing succeeds or not.
     */
    private static void generateKey(HttpClient httpNet) throws Exception{
        try{
            String responseBody = httpNet.getResponseText();
            if (StringUtils.isBlank(responseBody)){
                throw new Exception("Get PublicKey failed, response is " + responseBody);
            }
            //数据包格式： modulus+"&"+exponent
            String []keyParts = responseBody.split("&");
            if (keyParts == null || keyParts.length != 2){
                throw new Exception("Get PublicKey failed, response style is wrong");
            }
            BigInteger modulus = null, exponent = null;
            try{
                modulus = new BigInteger(keyParts[0]);
                exponent = new BigInteger(keyParts[1]);
            } catch (Exception ex){
                throw new Exception("Generate PublicKey failed, response style is wrong, modulus str is "
                + keyParts[0] + ", exponent str is " + keyParts[1]);
            }
            publicKey = RSAUtils.generateRSAPublicKey(modulus, exponent);
            if (publicKey != null){
                FRLogger.getLogger().infoWithServerLevel("Get PF KEY Successfully!");
            }
        } finally{
            httpNet.release();
        }
    }

    /**
     * A failure to load the key, a missing key or an exception during verification all give false
     * instead of propagating.
     */
    public static boolean verify(byte[] data, byte[] sign){
        
        if (publicKey == null){
            try {
                getPublicKey();
            } catch (Exception e){
                FRLogger.getLogger().error(e.getMessage());
                return false;
            }
        }

        if (publicKey == null){
            FRLogger.getLogger().error("No publicKey exists, verify failed.");
            return false;
        }

        try{
            return RSAUtils.verify(data, sign, publicKey);
        } catch (Exception ex){
            FRLogger.getLogger().error("Privilege Filter Verify Failed " + ex.getMessage(), ex);
        }
        return false;
    }

    @Override
	public PrivilegeVote filter(HttpServletRequest request) {
        // TIMEOUT returns MP_AUTH_TIMEOUT without trying the hyperlink fallback.
        int result = doFilter(request);
        if (result == SUCCESS){
            return PrivilegeVoteImpls.SUCCESS;
        }else if(result == TIMEOUT){
			return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
		}
		//未通过的话,要检查开启设计器权限时期间设置的nocheck hyperlinks
		return super.isHyperLinkNoCheck(request);
	}

    /**
     * When none of the checked parameters is present there is no name to sign, so the request
     * passes as SUCCESS.
     */
    private int doFilter(HttpServletRequest request) {
        String name = null;
        for (int i=0; i<CHECK_NAMES.length; i++){
            name = NetworkHelper.getHTTPRequestParameter(request, CHECK_NAMES[i]);
            if (StringUtils.isNotBlank(name)){
                break;
            }
        }
        if (StringUtils.isBlank(name)){
            return SUCCESS;
        }
        String signStr = NetworkHelper.getHTTPRequestParameter(request, "fr_dsigninfo");
        // A missing signature or a missing timestamp is ERROR.
        if (StringUtils.isBlank(signStr)){
            return ERROR;
        }
        String timeStamp = NetworkHelper.getHTTPRequestParameter(request, "fr_dscurrenttime");
        if (StringUtils.isBlank(timeStamp)){
            return ERROR;
        }
        try {
            // A non-numeric timestamp is ERROR, and one older than getTimeout() milliseconds is
            // TIMEOUT.
            long currentTime = Long.parseLong(timeStamp);

            if((System.currentTimeMillis() - currentTime) > getTimeout()){
				return TIMEOUT;
            }

        } catch (Exception e){
            FRLogger.getLogger().error(e.getMessage(), e);
            return ERROR;
        }

        // getSession(false) never creates a session, so without one the user name is left out of
        // the signed text.
        HttpSession session = request.getSession(false);
        String username = null;
        if (session != null){
            username = (String)session.getAttribute("fr_username");
        }

        // For example, name "a.cpt", op "write", timestamp "1000" and user "u" give
        // "a.cpt&write&1000&u". With no op and no session user, the text is "a.cpt&1000".
        String op = NetworkHelper.getHTTPRequestParameter(request, "op");
        //签名原文：名称&op&时间戳&用户名，op和用户名为空时省略
        String signedText = name + ((op != null)?("&" + op) : "") + "&" + timeStamp + (username != null? ("&" + username) : "");

        byte []data = null;
        try {
            // Characters outside ISO-8859-1 are encoded as "?", so the signer's bytes must come
            // out the same way for verification to pass.
            data = signedText.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e){
            FRLogger.getLogger().error(e.getMessage(), e);
            return ERROR;
        }
        // The signature parameter is decoded from hex before verification.
        if (verify(data, RSAUtils.hexStringToBytes(signStr))){
            return SUCCESS;
        }

        return ERROR;
    }

    @Override
	public void readXML(XMLableReader reader) {
		// Only a child PFKEYURL element is read, and other tags are ignored.
		if (reader.isChildNode()) {
			if(XML_TAG.equals(reader.getTagName())){
				this.keyURL = reader.getElementValue();
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// A null keyURL writes no PFKEYURL element.
		if(this.keyURL != null){
			writer.startTAG(XML_TAG).textNode(this.keyURL).end();
		}
	}

    @Override
	public Object clone() throws CloneNotSupportedException {
		DigitalSignPrivilegeFilter cloned = (DigitalSignPrivilegeFilter) super.clone();
		// Strings are immutable, so the copy can share the keyURL reference.
		cloned.keyURL = this.keyURL;
		return cloned;
	}

    @Override
	public int getID() {
        return 2;
    }

	@Override
	protected long getTimeout() {
		// The timestamp age limit in milliseconds, read from CustomConfigManager on every call.
		return CustomConfigManager.getInstance().getDigitalPrivilegeTimeout();
	}
}
