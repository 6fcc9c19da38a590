/*
 * Builds signed GET query strings for the Tencent Cloud VOD API. getTXAPIKey adds Region,
 * Timestamp, Nonce and SecretId to the caller's key list and parameter map. It then has
 * getUrlString sort the keys into a canonical string prefixed with the method and endpoint, signs
 * that string with HMAC-SHA1 under Key and Base64-encodes the bytes. getTXHttps adds a Signature
 * entry and joins the parameters in list order behind the given prefix. Both methods change the
 * list and map they receive, so Signature must be added only after signing, or it would become
 * part of the signed string.
 */
package com.renritor.warmapp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class TXVideoHelper {


		private static final String MAC_NAME = "HmacSHA1";
		private static final String SecretId = "YOUR_SECRET_ID"; 
		private static final String Key = "YOUR_SECRET_KEY";
		private static final String id="YOUR_APP_ID";
		private static final String ENCODING = "UTF-8";

		public static String getTXHttps(String httpsUrl,String httpsBegin,List<String> keyList,Map<String,String> paramMap){
			String httpUrlNoCode = httpsUrl;
			// The first argument is URL-encoded and used as the Signature value; the one-argument
			// URLEncoder.encode uses the platform default charset.
			String httpUrl = URLEncoder.encode(httpUrlNoCode);
			keyList.add("Signature");
			paramMap.put("Signature", httpUrl);
			StringBuffer parames=new StringBuffer();
			// Unlike getUrlString, this keeps the keys in the list's own order.
			for (int i = 0; i < keyList.size(); i++) {
				if (i != 0) {
					parames.append("&");
				}
				parames.append(keyList.get(i)).append("=").append(
						paramMap.get(keyList.get(i)));
			}
			return httpsBegin + parames.toString();
		}
		
		public static String getTXAPIKey( List<String> keyList,Map<String,String> paramMap){
			   long timeStampLong=System.currentTimeMillis();
			   // Nonce is a random whole number from 0 to 99999, since Math.random() stays below
			   // 1.
			   long nonce = (long) (Math.random() * 100000);
			   String APIString;
			   String UrlString;
			   
			   keyList.add("Region");
			   paramMap.put("Region", "bj");
			   
			   keyList.add("Timestamp");
			   String timesTamp=timeStampLong+"";
			   // Drops the last three digits of the millisecond clock to get seconds, e.g.
			   // 1234567890123 becomes 1234567890.
			   paramMap.put("Timestamp",timesTamp.substring(0,timesTamp.length()-3)+"");
			  
			   keyList.add("Nonce");
			   paramMap.put("Nonce", nonce+"");
			   
			   keyList.add("SecretId");
			   paramMap.put("SecretId", SecretId);
			   
			   UrlString=getUrlString(keyList,paramMap);
			   
			   APIString=getTXAPIString(UrlString);
			   return APIString;
		}
		
	   
	    public static String getUrlString( List<String> keyList,Map<String,String> paramMap)
	    {
	        String[] ketlist = keyList.toArray(new String[0]);
	        // Keys are sorted by String.compareTo, i.e. by UTF-16 code unit. A key missing from
	        // the map is written as "null".
	        Arrays.sort(ketlist);
	        StringBuffer parames=new StringBuffer();
	        for (int i = 0; i < ketlist.length; i++) {
	            if (i != 0) {
	                parames.append("&");
	            }
	            parames.append(ketlist[i]).append("=").append(
	                    paramMap.get(ketlist[i]));
	        }
	        return "GET"+"vod.api.qcloud.com/v2/index.php?"+parames.toString();
	    }
	    
	    /* 
	     * 获取API签名 
	     */  
	    private static String getTXAPIString(String strRequest) {  
	        // Any signing failure is only printed and yields an empty signature.
	        String encryption=""; 
	        try {  
	            byte[] encryptions=HmacSHA1Encrypt(strRequest, Key);
	            encryption=base64(encryptions);  
	        }catch(Exception exception){
	            exception.printStackTrace();  
	        }
	        return encryption;
	    }   
		
	    /** 
	     * 使用 HMAC-SHA1 签名方法对encryptString进行签名 
	     *  
	     * @param encryptString 
	     *        被签名的字符串 
	     * @param encryptKey 
	     *        密钥 
	     *         
	     * @return 签名后的字节 
	     * @throws Exception 
	     */  
	    private static byte[] HmacSHA1Encrypt(String encryptString, String encryptKey)  
	            throws Exception {  
	        // Both the key and the message are signed as UTF-8 bytes.
	        byte[] data = encryptKey.getBytes(ENCODING);  
	        SecretKeySpec secretKey = new SecretKeySpec(data, MAC_NAME);  
	        Mac mac = Mac.getInstance(MAC_NAME);  
	        mac.init(secretKey);  
	        byte[] text = encryptString.getBytes(ENCODING);  
	        return mac.doFinal(text);  
	    }  

	    /** 
	     * 进行Base64编码 
	     */  
	    private static String base64(String str) {  
	        String out="";
	        try {  
	            byte[] encodeBytes=Base64.encodeBase64(str.getBytes(ENCODING));
	            out=new String(encodeBytes);  
	        } catch (UnsupportedEncodingException e) {  
	            e.printStackTrace();  
	        }  
	        return out;  
	    }  

	    /** 
	     * 进行Base64编码 
	     */  
	    private static String base64(byte[] b) {  
	        // encodeBase64 from commons-codec gives unchunked output, so the signature has no line
	        // breaks.
	        byte[] encodeBytes=Base64.encodeBase64(b);
	        return new String(encodeBytes);  
	    }  

}
