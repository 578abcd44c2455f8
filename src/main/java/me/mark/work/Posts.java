/*
 * Sends form-encoded HTTP POST requests to fixed server endpoints and fetches pages with GET,
 * carrying cookies between them. Each of the eight POST methods builds a name/value list, encodes
 * it as UTF-8, runs it on a fresh DefaultHttpClient, and copies every Set-Cookie pair into one
 * static map before checking the status. A method returns the body only on status 200 and returns
 * null otherwise. getCookies turns that map into a Cookie header, which Getl sends on a GET; Getls
 * sends text read from "cookie.txt" instead. Getl only sends cookies that some POST has already
 * saved in this process, so a POST must come first.
 */
package me.mark.work;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The static cookie map is shared by every Posts instance, so cookies saved by one object are sent
 * by another object's Getl.
 */
public class Posts {
	/** 创建一个 HashMap 对象用于存储 Cookie */
	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();
	
	//POST提交用户注册
	public String zhuc(String imei
			) {
		// List order sets the field order in the encoded body; here the body holds only the imei
		// field.
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
        HttpPost httppost = new HttpPost("http://notes.example/user/zhuc.php"); 
        params.add(new BasicNameValuePair("imei",imei));
        String strResult_post = null;
        try
        {                     
            //设置httppost
            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
            // Passing "utf-8" makes each value percent-encoded from its UTF-8 bytes, so non-ASCII
            // text such as Chinese arrives intact; the entity must be set before execute.
            httppost.setEntity(httpentity);
            //启动执行 HTTP POST 请求
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Each call builds a new DefaultHttpClient, so no connection or client cookie store is
            // reused between requests; the only state kept across calls is the static map filled
            // next.
            HttpResponse httpResponse = httpClient.execute(httppost);
            //保存
            SaveCookies(httpResponse);
            // Cookies were stored before this check, so they are kept even from a non-200
            // response; for any other status, e.g. 302 or 500, the body is not read and null is
            // returned.
            if(httpResponse.getStatusLine().getStatusCode()==200){
                strResult_post = EntityUtils.toString(httpResponse.getEntity());                  
            }             
        }
        catch (ClientProtocolException e)
        {  
        	// ClientProtocolException extends IOException, so it must be caught first for this to
        	// compile; all three handlers log the same text at error and verbose level and fall
        	// through to return null.
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch (IOException e)
        {
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch(Exception e){  
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        }  
        
        // null covers every failure, whether a status other than 200 or a thrown exception; a 200
        // with an empty body gives "".
        return strResult_post;  		
	}
	//POST提交手机号注册
	public String zhuc2(String phone,
			String pass,
			String imei
			) {
		// Body fields are sent as phone, pass, imei, in the same order as the parameters.
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
        HttpPost httppost = new HttpPost("http://notes.example/user/zhuc2.php"); 
        params.add(new BasicNameValuePair("phone",phone));
        params.add(new BasicNameValuePair("pass",pass));
        params.add(new BasicNameValuePair("imei",imei));
        String strResult_post = null;
        try
        {                     
            //设置httppost
            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
            httppost.setEntity(httpentity);
            //启动执行 HTTP POST 请求
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httppost);
            // The rest follows zhuc step for step; only the endpoint and the fields differ, so a
            // change to error or status handling has to be repeated in all eight POST methods.
            SaveCookies(httpResponse);
            if(httpResponse.getStatusLine().getStatusCode()==200){
                strResult_post = EntityUtils.toString(httpResponse.getEntity());                
                
            }             
        }
        catch (ClientProtocolException e)
        {   
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch (IOException e)
        {
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch(Exception e){  
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        }  
        
        return strResult_post;  		
	}
	//POST提交用户登陆
	public String login(String phone,
			String pass
			) {
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
        // This endpoint is on a different host from the registration calls; the static map still
        // gathers cookies from both hosts under one key space.
        HttpPost httppost = new HttpPost("http://1.notes.example/user/login.php"); 
        params.add(new BasicNameValuePair("phone",phone));
        params.add(new BasicNameValuePair("pass",pass));
        String strResult_post = null;
        try
        {                     
            //设置httppost
            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
            httppost.setEntity(httpentity);
            //启动执行 HTTP POST 请求
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httppost);
            // Cookies set by this login response are the ones getCookies later hands to Getl, as
            // long as Getl runs in the same process after this returns.
            SaveCookies(httpResponse);
            if(httpResponse.getStatusLine().getStatusCode()==200){
                strResult_post = EntityUtils.toString(httpResponse.getEntity());                
                
            }             
        }
        catch (ClientProtocolException e)
        {   
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch (IOException e)
        {
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch(Exception e){  
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        }  
        
        return strResult_post;  		
	}
	//POST发送闹钟通知
	public String sendClock(String style,
			String sphone,
			String gphone,
			String sname,
			String text,
			String clock
			) {
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
        HttpPost httppost = new HttpPost("http://1.notes.example/sms/send.php"); 
        // Fields are appended as style, sphone, sname, gphone, text, clock, so gphone comes after
        // sname even though it comes before sname in the parameter list; callers must match
        // arguments by parameter name, not by body order.
        params.add(new BasicNameValuePair("style",style));
        params.add(new BasicNameValuePair("sphone",sphone));
        params.add(new BasicNameValuePair("sname",sname));
        params.add(new BasicNameValuePair("gphone",gphone));
        params.add(new BasicNameValuePair("text",text));
        params.add(new BasicNameValuePair("clock",clock));
        String strResult_post = null;
        try
        {                     
            //设置httppost
            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
            httppost.setEntity(httpentity);
            //启动执行 HTTP POST 请求
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httppost);
            SaveCookies(httpResponse);
            if(httpResponse.getStatusLine().getStatusCode()==200){
                strResult_post = EntityUtils.toString(httpResponse.getEntity());                
                
            }             
        }
        catch (ClientProtocolException e)
        {   
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch (IOException e)
        {
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch(Exception e){  
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        }  
        
        return strResult_post;  		
	}
	//POST发送短信
		public String sendsms(String sphone,
				String gphone,
				String sname,
				String gname,
				String text
				) {
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
	        // This request goes to a third host, and its cookies share the same map as the others.
	        HttpPost httppost = new HttpPost("http://1.messages.example/sends.php"); 
	        // The body order sphone, gphone, sname, gname, text matches the parameter order.
	        params.add(new BasicNameValuePair("sphone",sphone));
	        params.add(new BasicNameValuePair("gphone",gphone));
	        params.add(new BasicNameValuePair("sname",sname));
	        params.add(new BasicNameValuePair("gname",gname));
	        params.add(new BasicNameValuePair("text",text));
	        String strResult_post = null;
	        try
	        {                     
	            //设置httppost
	            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
	            httppost.setEntity(httpentity);
	            //启动执行 HTTP POST 请求
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpResponse httpResponse = httpClient.execute(httppost);
	            SaveCookies(httpResponse);
	            if(httpResponse.getStatusLine().getStatusCode()==200){
	                strResult_post = EntityUtils.toString(httpResponse.getEntity());                
	                
	            }             
	        }
	        catch (ClientProtocolException e)
	        {   
	        	Log.e("Browse", e.toString());
	        	Log.v("Browse", e.toString());
	        } catch (IOException e)
	        {
	        	Log.e("Browse", e.toString());
	        	Log.v("Browse", e.toString());
	        } catch(Exception e){  
	        	Log.e("Browse", e.toString());
	        	Log.v("Browse", e.toString());
	        }  
	        
	        return strResult_post;  		
		}
	//POST提交备注
	public String put(String text,
			String name,
			String imei) {
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
        HttpPost httppost = new HttpPost("http://notes.example/user/putmu.php"); 
        // Fields go out as imei, name, text, the reverse of the parameter order text, name, imei.
        params.add(new BasicNameValuePair("imei",imei));
        params.add(new BasicNameValuePair("name",name));
        params.add(new BasicNameValuePair("text",text));
        String strResult_post = null;
        try
        {                     
            //设置httppost
            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
            httppost.setEntity(httpentity);
            //启动执行 HTTP POST 请求
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httppost);
            SaveCookies(httpResponse);
            if(httpResponse.getStatusLine().getStatusCode()==200){
                strResult_post = EntityUtils.toString(httpResponse.getEntity());                
                
            }             
        }
        catch (ClientProtocolException e)
        {   
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch (IOException e)
        {
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch(Exception e){  
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        }  
        
        return strResult_post;  		
	}
	//POST提交推送的消息确认
	public String mark(String imei,
			String tid
			) {
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
        HttpPost httppost = new HttpPost("http://notes.example/user/mark.php"); 
        params.add(new BasicNameValuePair("imei",imei));
        // tid is taken and sent as a string; any numeric form is up to the caller.
        params.add(new BasicNameValuePair("tid",tid));
        String strResult_post = null;
        try
        {                     
            //设置httppost
            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
            httppost.setEntity(httpentity);
            //启动执行 HTTP POST 请求
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httppost);
            SaveCookies(httpResponse);
            if(httpResponse.getStatusLine().getStatusCode()==200){
                strResult_post = EntityUtils.toString(httpResponse.getEntity());                
                
            }             
        }
        catch (ClientProtocolException e)
        {   
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch (IOException e)
        {
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        } catch(Exception e){  
        	Log.e("Browse", e.toString());
        	Log.v("Browse", e.toString());
        }  
        
        return strResult_post;  		
	}
	//POST提交采纳建议
		public String feed(String imei,
				String text
				) {
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
	        HttpPost httppost = new HttpPost("http://notes.example/user/feed.php"); 
	        // Only imei and text are posted; the result follows the same null-on-failure rule as
	        // the other POST methods.
	        params.add(new BasicNameValuePair("imei",imei));
	        params.add(new BasicNameValuePair("text",text));
	        String strResult_post = null;
	        try
	        {                     
	            //设置httppost
	            UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
	            httppost.setEntity(httpentity);
	            //启动执行 HTTP POST 请求
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpResponse httpResponse = httpClient.execute(httppost);
	            SaveCookies(httpResponse);
	            if(httpResponse.getStatusLine().getStatusCode()==200){
	                strResult_post = EntityUtils.toString(httpResponse.getEntity());                
	                
	            }             
	        }
	        catch (ClientProtocolException e)
	        {   
	        	Log.e("Browse", e.toString());
	        	Log.v("Browse", e.toString());
	        } catch (IOException e)
	        {
	        	Log.e("Browse", e.toString());
	        	Log.v("Browse", e.toString());
	        } catch(Exception e){  
	        	Log.e("Browse", e.toString());
	        	Log.v("Browse", e.toString());
	        }  
	        
	        return strResult_post;  		
		}
	
	/** 获取 Cookies */  
	public static String getCookies(){  
	   // Produces "k1=v1;k2=v2;" with a trailing ';' after every pair; an empty map gives "".
	   StringBuilder sb = new StringBuilder(); 
	   // HashMap iteration order is unspecified, so the pair order in the header string may differ
	   // from the order the cookies arrived in.
	   Iterator<Map.Entry<String, String>> iter = CookieContiner.entrySet().iterator(); 
	   while(iter.hasNext()){ 
	       Map.Entry<String, String> entry = iter.next(); 
	       String key = entry.getKey().toString(); 
	       String val = entry.getValue().toString(); 
	       sb.append(key); 
	       sb.append("="); 
	       sb.append(val); 
	       sb.append(";");
	    }    
	   String cookie = sb.toString();     
	   return cookie;  
	 }
	
	/** 保存 Cookies  */
	public static void SaveCookies(HttpResponse httpResponse) { 
		// getHeaders returns every Set-Cookie header on the response, so a response that sets two
		// cookies in separate headers stores both.
		Header[] headers= httpResponse.getHeaders("Set-Cookie"); 
	    if(headers != null){ 
	        for (int i=0; i<headers.length; i++) { 
	            // Every ';'-separated segment becomes its own entry, attributes included:
	            // "sid=abc; Path=/" stores sid -> abc and Path -> /, so getCookies later sends
	            // Path back as if it were a cookie.
	            String[] cookievalues = headers[i].getValue().split(";"); 
	            for(int j=0; j<cookievalues.length; j++){ 
	                // split("=") breaks at every '=', and only the piece after the first one is
	                // kept: "t=a=b" stores t -> a.
	                String[] keyPair = cookievalues[j].split("="); 
	                String key = keyPair[0].trim(); 
	                // A segment with no '=', such as "HttpOnly", is stored with an empty value.
	                String value = keyPair.length > 1 ? keyPair[1].trim() : ""; 
	                // put overwrites an existing key, so the latest response wins, even when it
	                // came from a different host.
	                CookieContiner.put(key, value);              
	            } 
	        } 

	    } 
	}
    //get获取with Cookies
    public String Getl(String http){
   	 //读取存储Cookie
   	 	String cookie=getCookies();
	    String xml="";
	    try
	    {
	      URL ur=new URL(http); 
	      URLConnection conn=ur.openConnection(); 
	      // When nothing has been saved yet, the header is sent as an empty string.
	      conn.setRequestProperty("Cookie", cookie);
	      // InputStreamReader without a charset decodes with the platform default, not with any
	      // charset the response declares.
	      BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	      StringBuffer sb = new StringBuffer("");
	      for (;;)
	      {
	        // readLine strips line terminators and the lines are appended with nothing between
	        // them, so a multi-line body comes back as a single line.
	        String s = br.readLine();
	        if (s == null)
	          break;
	          sb.append(s);
	      }
	      br.close();
	      // xml is assigned only after the whole body has been read, so any exception leaves it as
	      // "" rather than as a partial body.
	      xml=sb.toString();
	    }
	    catch (Exception e)
	    {
	    	// Failures are logged only at verbose level, and the caller cannot tell an error from
	    	// an empty body.
	    	Log.v("Browse", e.toString()); 
	    }
	    return xml;
   }
    //get获取with Cookies 从文件
    public String Getls(String http){
   	 //读取存储Cookie
   	 	String cookie=new DFILE().load("cookie.txt");
	    // The flow matches Getl, but the Cookie header is the string returned by DFILE's load of
	    // "cookie.txt"; the static map is not read here.
	    String xml="";
	    try
	    {
	      URL ur=new URL(http); 
	      URLConnection conn=ur.openConnection(); 
	      conn.setRequestProperty("Cookie", cookie);
	      BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	      StringBuffer sb = new StringBuffer("");
	      for (;;)
	      {
	        String s = br.readLine();
	        if (s == null)
	          break;
	          sb.append(s);
	      }
	      br.close();
	      xml=sb.toString();
	    }
	    catch (Exception e)
	    {
	    	Log.v("Browse", e.toString()); 
	    }
	    return xml;
   }
}
