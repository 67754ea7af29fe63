/*
 * Performs synchronous HTTP calls for OneDrive accounts and must be run off the main thread.
 * `request` sends one call and returns the body on 200, the status code as a string otherwise, or
 * null on I/O failure. Callers tell a body from a status code by its trailing newline. The Live
 * API methods put the stored access token in the URL and, on a "401" reply, call
 * `refreshAccessToken` and retry once. `refreshAccessToken` saves the new token where
 * `getRemoteObject` reads it. One shared instance holds the most recent `context`, and
 * `uploadFile` separately posts a multipart file through Apache HttpClient.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebServiceClient {
	public static final String TAG = WebServiceClient.class.getSimpleName();
	private static WebServiceClient instance;
	private HashMap headers;
	/**
	 * Set by `getOneDriveFile` to the token it last used, even when that token is empty.
	 */
	private String accessToken;
	/**
	 * Each call replaces the shared context, so every holder of the instance uses the most
	 * recently passed context.
	 */
	public static WebServiceClient getInstance(Context context){
		if(instance == null){
			instance = new WebServiceClient();
		}
		instance.context = context;
		return instance; 
	}	
	public Context context;
	public WebServiceClient(){
		headers = new HashMap();
	}
	
	/**
	 * Returns the stored object of the matching account as a String, used as its access token in
	 * URLs, or null when no list is saved or no id matches.
	 */
	public static String getRemoteObject(Context context,String remoteID){
		ArrayList<Remote> users = ((ArrayList<Remote>) IAnnotateUtils.loadObject(context,"remote_connections"));
		if(users != null){
			for(Remote user: users){
				if(user.getRemoteId().equals(remoteID)){
					return (String) user.getObj();
				}
			}
		}
		return null;
	}
	
	/**
	 * WebService request performed synchronously, to be run on background thread
	 * 
	 * @param url
	 * 		The url of the request
	 * @param method
	 * 		The HTTP method of the request
	 * @param data
	 * 		The HTTP body of the request
	 * @param headers
	 * 		The HTTP headers, associated with the request
	 * @return
	 * 		A string containing the contents of the data requested,
	 * 		or the HTTP response code in case of non-success
	 */
	private String request(String url, String method, String data, 
				HashMap headers)
    {
    	// Stays null when an IOException occurs or when reading a 200 body throws.
    	String response = null;
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        try 
        {
        	// open the connection
        	urlConnection = openConnection(url);
        	DebugLog.logStep();
            DebugLog.logStep();
            DebugLog.logStart();
            
            // set up the connection
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(true);
            urlConnection.setReadTimeout(30*1000);
        	urlConnection.setConnectTimeout(30*1000);
            
            // add HTTP headers if present
            if ( headers != null )
            {
                Iterator it = headers.entrySet().iterator();
    
                while ( it.hasNext() )
                {   
                    Map.Entry header = (Map.Entry)it.next();
                    new StringBuilder().append(header.getKey()).append(" = ").append(header.getValue());
                    DebugLog.logStep();
                    urlConnection.setRequestProperty(
                            (String) header.getKey(), (String) header.getValue());
                }
            }
            
            // The body is written with the platform default charset, and POST callers must pass
            // non-null `data`.
            if ( method.equals("POST") )
            {
            	urlConnection.setDoOutput(true);
            	OutputStream output = urlConnection.getOutputStream();
            	if (output != null)
            	{
            		output.write(data.getBytes());
	                output.flush();
            	}
	        }
            // establish the connection            
        	urlConnection.connect();
        	
        	int respCode = -1;
            if (urlConnection != null)
            {
                respCode = urlConnection.getResponseCode();
                urlConnection.getResponseMessage();
            }
            
            DebugLog.logStep();
            // Only 200 counts as success. Any other status, such as 401, becomes its decimal
            // string, e.g. "401", which the OneDrive methods compare against.
            if ( respCode == 200 )
            {   
            	try
                {
            		is = urlConnection.getInputStream();
	                // check if content is gzip encoded and handle it
	                if ("gzip".equals(urlConnection.getContentEncoding()))
	                {
	                    is = new GZIPInputStream(is);
	                }                    
	                
	                // `readStream` appends "\n" after every line, so any non-empty body ends with
	                // a newline, which no status code string does.
	                response = readStream(is);
	            }
	            catch(Exception e)
	            {
	                new StringBuilder("Exception [").append(e).append("]");
	                DebugLog.logError();
	                response = null;
	            }
            }
            else
            {
            	response = "" + respCode;
            }
                
        }
        catch(ConnectTimeoutException e)
        {
        	new StringBuilder("Exception [").append(e).append("]");
        	DebugLog.logError();
        }
        catch(IOException e)
        {
        	new StringBuilder("Exception [").append(e).append("]");
        	DebugLog.logError();
        }
        finally
        {
        	// Runs on success and on every caught failure, so no connection is left open.
        	if (urlConnection != null)
        	{
        		urlConnection.disconnect();
        	}
        }
    	DebugLog.logStep();  
         return response;
    }
    private HttpURLConnection openConnection(String urlStr) 
    {
    	HttpURLConnection connection = null;
    	try
        {
    	    URL url = new URL(urlStr);
    	    // The protocol is lower-cased first, so "HTTPS" URLs also get an `HttpsURLConnection`.
    	    if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) 
    	    {
    	        connection = (HttpsURLConnection) url.openConnection();
    	    }
    	    else 
    	    {
    	        connection = (HttpURLConnection) url.openConnection();
    	    }
    	} 
    	catch (IOException e) 
    	{
    		new StringBuilder("Exception in WebService Client:").append(e);
    		DebugLog.logError();
    	}
    	return connection;
    }
    
    /**
     * Reads the whole stream with the default charset, closes it in all cases, and returns
     * whatever was read before any IOException.
     */
    private static String readStream(InputStream is) 
    {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	StringBuilder sb = new StringBuilder();
    	String line = null;
    	try
    	{
    		while ((line = reader.readLine()) != null) 
    		{
    			sb.append(line + "\n");
    		}
    	}
    	catch (IOException e) 
    	{
    		new StringBuilder("Exception [").append(e).append("]");
    		DebugLog.logError();
    	}
    	finally 
    	{
    		try
    		{
    			is.close();
    		}
    		catch (IOException e) 
    		{
    			new StringBuilder("Exception [").append(e).append("]");
    			DebugLog.logError();
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Perform upload with Multipart Encoding
     * @param apiUrl - upload url
     * @param fileName - path of the file to be uploaded
     * @return - Api response or null
     */
    public static String uploadFile(String apiUrl,
            String fileName) {
        File sourceFile = new File(fileName);
        
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(apiUrl);

        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            FileBody fileBody = new FileBody(
                    sourceFile);
            FormBodyPart nameBodyPart = new FormBodyPart(
                    "file", fileBody);
            reqEntity.addPart(nameBodyPart);

            httpPost.setEntity(reqEntity);
            HttpResponse res = httpClient.execute(httpPost);
            result = EntityUtils.toString(res.getEntity());
        } catch (UnsupportedEncodingException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.logError();
        } catch (ClientProtocolException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.logError();
        } catch (IOException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.logError();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }
    
    /**
     * Builds a string path of entered onedrive folder
     * @param credentialId -id of remote drive
     * @param folderId -id of folder
     * @return -String full file path
     */
    public final String buildFolderPath( String credentialId, String folderId)
    {
        // Walks from `folderId` up through parents, collecting each folder's name, then joins them
        // root-first under the drive name. Example: C's parent is B and B's parent is the root R.
        // C adds "C", B adds "B", and B's parent equals R, so the loop stops and the result is
        // "Drive/B/C/"; the root's own name is never added.
        final ArrayList<String> pathElements = new ArrayList<String>();
        boolean parseParent = true;
        final String driveName = IAnnotateUtils.getRemoteNameById(context, credentialId);
        int tries = 0;
        do
        {
            final String path = String.format(System.getProperty("iannotate.live.api.url", "https://apis.live.net") + "/v5.0/%s?access_token=%s", folderId, getRemoteObject(context,credentialId));
            String response = request(path, "GET", null, null);

            // Only one refresh-and-retry per lookup; a second failure counts as a failed try
            // below.
            if(response!=null && response.equals("401")){
            	final String newToken = refreshAccessToken(context, credentialId);
            	response = request(String.format(System.getProperty("iannotate.live.api.url", "https://apis.live.net") + "/v5.0/%s?access_token=%s", folderId, newToken), "GET", null, null);
            }
            // `isEmpty` is true for null too, and the newline check rejects status code strings.
            if( !TextUtils.isEmpty( response ) && response.endsWith("\n") )
            {
                DebugLog.logStart();
                final OneDriveFile parsed = LiveFileParser.parseFile(response);
                // stop once the parent is the drive root
                parseParent = !parsed.getRootId().equals(parsed.getParentId());
                folderId = parsed.getParentId();
                pathElements.add(parsed.getName());
                tries = 0;
            }
            else
            {
                // Reset on each success, so three consecutive failures end the walk and return
                // whatever path was built so far.
                tries++;
            }
            DebugLog.logStep();
            
            if (tries >= 3)
            {
                parseParent = false;
            }
        } while( parseParent );

        String filePath = driveName+"/";

        // Elements were gathered child-first, so iterating backwards puts the outermost folder
        // first.
        for (int i = pathElements.size(); i > 0; i--)
        {
            filePath = filePath + pathElements.get(i-1) + "/";
        }

        DebugLog.logEnd();
        
        return filePath;
    }
    
    /**
     * Function to get OneDrive File
     * @param remoteId -id of account
     * @param fileId
     * 					
     * @return OneDriveFile containing the information of the file
     */
    public final  OneDriveFile getOneDriveFile( String remoteId,String fileId )
    {
        String path;
        String response;
        OneDriveFile file = null;
        // With no stored token, a refresh is done before the first request instead of waiting for
        // a 401.
        String token = getRemoteObject(context, remoteId);
        if(token == null){
        	token = refreshAccessToken(context,remoteId);
        }
        path = String.format(System.getProperty("iannotate.live.api.url", "https://apis.live.net") + "/v5.0/%s?access_token=%s", fileId, token);
        response = request(path, "GET", null, null);
        
        // `response.equals` alone already excludes null and empty values, so the first two checks
        // change nothing here.
        if(response!=null && !TextUtils.isEmpty(response) && response.equals("401")) {
            token = refreshAccessToken(context, remoteId);
            response = request(String.format(System.getProperty("iannotate.live.api.url", "https://apis.live.net") + "/v5.0/%s?access_token=%s", fileId, token), "GET", null, null);

        }
        
        accessToken = token;
        if ( response != null && !TextUtils.isEmpty(response) && response.endsWith("\n"))
        {
            file = LiveFileParser.parseFile(response);
            file.setDriveName(IAnnotateUtils.getRemoteNameById(context,remoteId));
            file.setDriveId(remoteId);
            // Uses the text after the last dot, upper-cased: "report.pdf" gives "PDF". With no
            // dot, `lastIndexOf` returns -1, so the whole name is used.
            file.setFileType(file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length()).toUpperCase());
            HashMap<String, String> headers = null;
            // The Bearer header is added only for a non-empty token; otherwise `request` gets null
            // headers and sets none.
            if (!TextUtils.isEmpty(token))
            {
            	headers = new HashMap<String, String>();
            	headers.put("Authorization", "Bearer " + token);
            }
            request(String.format(System.getProperty("iannotate.onedrive.api.url", "https://api.onedrive.com") + "/v1.0/drive/items/%s", fileId), "GET", null, headers);

        }
        else{
        	// On failure the caller still gets a file object carrying the ids and drive name,
        	// marked with `setErrorOccured(true)`.
        	file = new OneDriveFile();
            file.setId(fileId);
            file.setDriveName(IAnnotateUtils.getRemoteNameById(context,remoteId));
            file.setDriveId(remoteId);
        	file.setErrorOccured(true);
        }

        return file;
    }
    /**
     * Sends the token saved on the matching `Remote` as `refresh_token` to the Live token
     * endpoint. On success it saves and returns the new access token, and otherwise it returns "".
     */
    public final String refreshAccessToken( Context context,String credentialId )
    {
        DebugLog.logStart();
        final ArrayList<Remote> remotes = (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
        String refreshToken = null;
        if ( remotes != null)
        {
            for ( Remote remote: remotes )
            {
                if ( remote.getRemoteId().equals(credentialId))
                {
                    refreshToken = remote.getAccessToken();
                    break;
                }
            }
        }
        HashMap<String, String> h = new HashMap<String, String>();
        h.put("Content-Type", "application/x-www-form-urlencoded");
        // build the form-encoded request body
        final StringBuilder params = new StringBuilder();
        params.append("client_id=YOUR_CLIENT_ID");
        params.append("&redirect_uri=https://www.company.example/one_drive_redirect");
        params.append("&client_secret=YOUR_CLIENT_SECRET");
        // When no account matches, the literal text "null" is sent as the refresh token.
        params.append("&refresh_token=" + refreshToken);
        params.append("&grant_type=refresh_token");

        // perform the http request
        String resp = request(System.getProperty("iannotate.live.login.url", "https://login.live.com") + "/oauth20_token.srf", "POST", params.toString() , h);

        // parse the data for the access token
        
        if (resp != null )
        {
            final RefreshTokenResponse _resp = DriveApi.parseRefreshToken(resp);
            if (_resp != null)
            {
            	// Saved before returning so that later `getRemoteObject` calls pick up the new
            	// token.
            	DriveApi.setRemoteObj(context, credentialId, _resp.getAccessToken());
            	return _resp.getAccessToken();
            }
        }
        // An empty string rather than null, so callers that format it into a URL produce an empty
        // `access_token` value.
        return "";
    }
}
