/*
 * Sends HTTP POST or GET requests with HttpURLConnection and returns the response body as one
 * string, using thirty-second connect and read timeouts. executeHttpPost writes the query as the
 * request body and turns every failure or non-200 status into an empty string. executeHttpGet
 * appends the query to the URL and lets exceptions propagate to the caller. Both read the body
 * line by line, so the returned text ends in the platform line separator.
 */
package com.cysaro.k_taleclassic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class KtaleCCustomHttpClient {
	public final static int HTTP_TIMEOUT = 30 * 1000;      // milliseconds
    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;
    
	/**
	 * Callers should test for an empty result rather than catch exceptions: a malformed URL, an
	 * IOException while connecting, writing or reading, a non-200 code and a failed disconnect all
	 * yield an empty string.
	 */
	public static String executeHttpPost(String str_orgurl, String str_orgqrypams) throws Exception {
        URL cm_url ;
        try {            
            cm_url = new URL(str_orgurl);
        } catch (MalformedURLException e) {
        	return "";
        }
        try {
            HttpURLConnection cm_conn = (HttpURLConnection)cm_url.openConnection();
            cm_conn.setReadTimeout(READ_TIMEOUT);
            cm_conn.setConnectTimeout(CONNECTION_TIMEOUT);           
            cm_conn.setRequestMethod("POST");
            cm_conn.setDoInput(true);
            cm_conn.setDoOutput(true);  
            
            OutputStream cm_os = cm_conn.getOutputStream();
            BufferedWriter cm_writer = new BufferedWriter(
            		new OutputStreamWriter(cm_os, "UTF-8"));
            // The body is written as UTF-8 text exactly as given, so str_orgqrypams is expected to
            // be an already encoded form string such as clt_number=42.
            cm_writer.write(str_orgqrypams);
            cm_writer.flush();
            cm_writer.close();
            cm_os.close();          
            cm_conn.connect();
            try {
            	// getResponseCode sends the request if it has not been sent yet and blocks until
            	// the status line arrives or READ_TIMEOUT passes.
            	int cm_response_code= cm_conn.getResponseCode();   
            	//if the response is not equal to 200 then return an empty string
            	 if (cm_response_code != HttpURLConnection.HTTP_OK){
            		 return "";
            	 } else{
            		 InputStream cm_input = cm_conn.getInputStream();
                     BufferedReader cm_bufferreaderin = new BufferedReader(new InputStreamReader(cm_input));          
                     StringBuffer cm_strbuffer= new StringBuffer("");
                     String cm_strline="";
                     String cm_strNL = System.getProperty("line.separator");
                     // readLine strips line endings and each line gets the separator back, so a
                     // two-line reply a and b becomes a, separator, b, separator.
                     while ((cm_strline = cm_bufferreaderin.readLine()) != null) {
                     	cm_strbuffer.append(cm_strline + cm_strNL);
                     }
                     cm_bufferreaderin.close();                     
                     String cm_strresult = cm_strbuffer.toString();       
                     
                     try{
                    	 cm_conn.disconnect();
                     }catch (Exception e) {
                     	return "";
                         } 

                     return cm_strresult;
            	 }                 
             }catch (IOException e) {
            	 return "";        	 
             } 
        }catch (IOException e) {   
        	
        }		
		return "";
    }   
	public static String executeHttpGet(String str_orgurl, String str_orgqrypams) throws Exception {
		        String cm_urlstring = str_orgurl;
		        URL cm_url ;
		        int int_closereader = 0;
                BufferedReader cm_bufferreaderin = null;
		        try {            
		            // The query is added only when it is non-null and non-empty, giving url?query;
		            // otherwise the URL is used unchanged.
		            if (str_orgqrypams != null && str_orgqrypams.length() > 0) { cm_urlstring = cm_urlstring + "?" + str_orgqrypams; }
		            cm_url = new URL(cm_urlstring);
		            HttpURLConnection cm_conn = (HttpURLConnection)cm_url.openConnection();
		            cm_conn.setReadTimeout(READ_TIMEOUT);
		            cm_conn.setConnectTimeout(CONNECTION_TIMEOUT);
		            cm_conn.setRequestMethod("GET");
		            cm_conn.setDoInput(true);            
		            cm_conn.setDoOutput(false);
		            cm_bufferreaderin = new BufferedReader(new InputStreamReader(cm_conn.getInputStream()));
		            // Marks that the reader exists, so the finally block closes it only when
		            // opening the input stream succeeded; a second close after a successful read
		            // has no effect on a BufferedReader.
		            int_closereader = 1;
		            StringBuffer cm_strbuffer= new StringBuffer("");
                    String cm_strline="";
                    String cm_strNL = System.getProperty("line.separator");
                    while ((cm_strline = cm_bufferreaderin.readLine()) != null) {
		            	cm_strbuffer.append(cm_strline + cm_strNL);
		            }
		            cm_bufferreaderin.close();		            
		            String cm_strresult = cm_strbuffer.toString();		           
		            return cm_strresult;		            
		        } finally {
		            if (int_closereader != 0) {
		                try {
		                	cm_bufferreaderin.close();
		                } catch (IOException e) {
		                }
		            }
		        }
	}	
}
