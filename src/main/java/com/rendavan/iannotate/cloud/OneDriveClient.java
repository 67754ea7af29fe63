/*
 * Carries the HTTP traffic for the drive through a shared singleton. It sends token and other
 * requests through request, uploads files with PUT, downloads files into a per-account folder
 * under the app's external files directory, and marks a file list with local download states.
 * request, get and downloadFile report an unexpected status as the code in string form, so callers
 * must tell a body or local path apart from text such as "404". saveFile and markDownloadStates
 * use the same layout, cloud/<email>/<id>/<parent path>/<name>, so a downloaded file is later
 * found as present.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class OneDriveClient {

    public final String TAG = OneDriveClient.class.getSimpleName();

	private static OneDriveClient instance;
	public Context context;

	/**
	 * Download states keyed by "<item id> - <current drive id>" with Integer values;
	 * markDownloadStates carries only a stored 2 over to the files.
	 */
	public HashMap downloadStates = new HashMap<String, Integer>();

	/**
	 * Creates the shared client on first use; every call replaces its context with the one passed,
	 * so later work such as saveFile uses the most recent caller's context.
	 */
	public static OneDriveClient getInstance(Context context) {
		if (instance == null) {
			instance = new OneDriveClient();
		}
		instance.context = context;
		return instance;
	}

    /**
     * Reads the whole stream as text in the platform default charset, ending every line with "\n"
     * whatever terminator it had, and closes the stream in all cases. An IOException midway
     * returns the text read so far.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            DebugLog.g();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                DebugLog.g();
            }
        }
        return sb.toString();
    }

	/**
	 * Writes a downloaded stream to <external files>/cloud/<email>/<remote id>/<parent
	 * path>/<name> and returns that path. It returns null when the target falls outside the remote
	 * id folder, its directories cannot be created or writing fails.
	 */
	private String saveFile(InputStream input, OneDriveFile file) {
        DebugLog.e();

        String filepath = null;
        String path;

        String email = IAnnotateUtils.getCurrentUser(context).getEmail();
        path = context.getExternalFilesDir(null).getPath() + "/cloud/" + email + "/" + file.getRemoteId() + "/";
        File baseLocation = new File(path);

        path+= file.getParentPath() + "/";

        // The check runs on the final path before any directory is made, so a parent path or name
        // containing ".." that resolves outside the remote id folder creates nothing.
        if (!isWithinFolder(baseLocation, new File(path + file.getName()))) {
            return filepath;
        }

        File targetLocation = new File(path);

        if (!targetLocation.exists()) {
            if (!targetLocation.mkdirs()) {
                return filepath;
            }
        }

        filepath = path + file.getName();
        DebugLog.e();

        File targetFile = new File(filepath);
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            new StringBuilder("size: ").append(input.available());
            DebugLog.e();
            IAnnotateUtils.copyStream(input, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.f();
            filepath = null;
        } catch (IOException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.f();
            filepath = null;
        } catch (IOError e) {
            new StringBuilder("Exception [").append(e).append("]");
            filepath = null;
            DebugLog.f();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    DebugLog.g();
                }
            }
        }
		return filepath;
	}

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling with a longer name from passing: base /x/A does not contain /x/AB/f, since
     * "/x/AB/f" does not start with "/x/A/". An IOException while resolving counts as outside.
     */
    private static boolean isWithinFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends the file's bytes as a PUT body in 4096-byte chunks. It returns the response body for
     * 200 or 201, the status code as text for any other status, and an empty string on
     * IOException.
     */
    public static String uploadFile(String sUrl, HashMap headers, String filePath) {
        DebugLog.e();

        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl);

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("PUT");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            File file = new File(filePath);
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            DebugLog.e();
            // The type is guessed from the file name and may be null for an unknown extension;
            // headers applied next replace it if the map also holds a Content-Type entry.
            connection.setRequestProperty("Content-Type", mimeType);
            applyHeaders(connection, headers);
            OutputStream out = connection.getOutputStream();
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int byteRead;
                while ((byteRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteRead);
                }
                out.flush();
            } finally {
                in.close();
            }

            int statusCode = connection.getResponseCode();
            DebugLog.e();
            if (statusCode == HttpURLConnection.HTTP_CREATED || statusCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String temp;

                StringBuffer response = new StringBuffer();

                while ((temp = br.readLine()) != null) {
                    response.append(temp);
                }

                br.close();
                connection.disconnect();

                return response.toString();

            } else {
                return Integer.toString(statusCode);
            }
        } catch (IOException e) {
            new StringBuilder("@@@@@: ").append(e.getMessage());
            DebugLog.e();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets each entry on the connection as a request property. The loop casts keys and values to
     * String, so the map must hold only Strings; a null map adds nothing.
     */
    private static void applyHeaders(URLConnection connection,
                                     HashMap headers) {
        if (headers != null) {
            for (Map.Entry<String, String> pair : ((HashMap<String, String>) headers)
                    .entrySet()) {
                new StringBuilder().append(pair.getKey()).append(" = ").append(pair.getValue());
                DebugLog.e();
                connection.setRequestProperty(pair.getKey(), pair.getValue());
            }
        }
    }

	/**
	 * Opens, but does not connect, a connection for the URL; a malformed URL or a failure to open
	 * is an IOException and yields null.
	 */
	private HttpURLConnection openConnection2(String uri) {

		HttpURLConnection conn = null;
		try {
			URL url = new URL(uri);

			String protocol = url.getProtocol();
			if (protocol.toLowerCase(Locale.getDefault()).equals("https")) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
		} catch (IOException exception) {
			DebugLog.g();
		}
		return conn;
	}

	/**
	 * Fetches file.getDownloadLink() with 30-second connect and read timeouts and unwraps gzip
	 * bodies. On 200 it returns the local path from saveFile, which is null if saving failed. Any
	 * other status returns the code as text, e.g. "404", and a failed open or IOException returns
	 * null.
	 */
	public final String downloadFile(OneDriveFile file, HashMap headers) {
        HttpURLConnection connection = null;
        String filePath = null;
        int responseCode = -1;
		String downloadUrl = file.getDownloadLink();
        DebugLog.c();
		try {
			try {
				connection = openConnection2(downloadUrl);
				if (connection == null) {
					return null;
				}
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Connection", "keep-alive");
				connection.setDoInput(true);
				connection.setUseCaches(true);
				connection.setReadTimeout(30000);
				connection.setConnectTimeout(30000);

				applyHeaders(connection, headers);

				connection.connect();

				if (connection != null) {
					responseCode = connection.getResponseCode();
				}
                DebugLog.e();
                if (responseCode == HttpURLConnection.HTTP_OK) {
					try {
						InputStream in = connection.getInputStream();
						if ("gzip".equals(connection.getContentEncoding())) {
							in = new GZIPInputStream(in);
						}
						filePath = saveFile(in, file);
                        DebugLog.e();
					} catch (Exception e) {
                        new StringBuilder("Exception [").append(e).append("]");
                        DebugLog.f();
					}
				} else {
					filePath = String.valueOf(responseCode);
				}
			} catch (IOException e) {
                new StringBuilder("Exception [").append(e).append("]");
                DebugLog.f();
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
        return filePath;
	}

    /**
     * Loads the stored refresh token for this cookie through DriveApi.getAccessToken and posts it
     * to the token endpoint, whose host comes from the "iannotate.microsoft.login.url" property.
     * On a parsed response it stores the new access token with DriveApi.setRemoteObj and returns
     * it; otherwise it returns "". A non-200 reply arrives as status text, e.g. "400", which is
     * still passed to parseRefreshToken.
     */
    public final String refreshAccessToken(String cookie) {

        String refreshToken = DriveApi.getAccessToken(context, cookie);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        String content = request(System.getProperty("iannotate.microsoft.login.url", "https://login.microsoftonline.com") + "/common/oauth2/v2.0/token", "POST", OneDriveApi.buildRefreshTokenBody(refreshToken), headers);

        RefreshTokenResponse refreshTokenResponse = null;
        if (!TextUtils.isEmpty(content)) {
            refreshTokenResponse = DriveApi.parseRefreshToken(content);
        }
        String accessToken = "";
        if (refreshTokenResponse != null) {

            DriveApi.setRemoteObj(context, cookie, refreshTokenResponse.getAccessToken());
            accessToken = refreshTokenResponse.getAccessToken();
        }
		return accessToken;
	}

    /**
     * Sends the headers and writes the body only for POST, encoded in the platform default
     * charset, so a POST needs a non-null body. Returns the response text on 200, the status code
     * as text otherwise, or null on IOException.
     */
    public final String request(String url, String method, String body, HashMap headers) {
        HttpURLConnection connection = null;
        int responseCode = -1;
        String content = null;
        try {
            connection = openConnection2(url);
            DebugLog.e();
            DebugLog.e();
            DebugLog.c();

            connection.setRequestMethod(method);
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            applyHeaders(connection, headers);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                if (out != null) {
                    out.write(body.getBytes());
                    out.flush();
                }
            }
            connection.connect();

            if (connection != null) {
                responseCode = connection.getResponseCode();
                connection.getResponseMessage();
            }
            DebugLog.e();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    InputStream in = connection.getInputStream();
                    if ("gzip".equals(connection.getContentEncoding())) {
                        in = new GZIPInputStream(in);
                    }
                    content = readStream(in);
                } catch (Exception e) {
                    new StringBuilder("Exception [").append(e).append("]");
                    DebugLog.f();
                }
            } else {
                content = String.valueOf(responseCode);
            }

        } catch (IOException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.f();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

        }
        DebugLog.e();
        return content;
    }

	/**
	 * GET through request with no body, with the same return conventions.
	 */
	final String get(String url, HashMap headers) {
		return request(url, "GET", null, headers);
	}

    /**
     * Sets each file's download state in place and returns null in every case, including a null or
     * empty list. The folder is built like saveFile's but from the "current_onedrive_id"
     * preference, so a file is found on disk only if it was saved under that same id.
     */
    final ArrayList markDownloadStates(ArrayList files, Context context) {
        String currentId = AppPreferences.getInstance(context).getString("current_onedrive_id");
        String email = IAnnotateUtils.getCurrentUser(context).getEmail();

        String path;
        path = context.getExternalFilesDir(null).getPath() + "/cloud/" + email + "/" + currentId + "/";

        if (files == null || files.isEmpty()) {
            return null;
        }
        // The casts below require each element to be a OneDriveFile that is also a CloudFile.
        for (IAnnotateFile file : (ArrayList<IAnnotateFile>) files) {

            String id = ((OneDriveFile)file).getId();

            String filePath = path;
            filePath+= ((OneDriveFile)file).getParentPath() + "/" ;
            File f = new File(filePath + file.getName());

            if (f.exists()) {
                // state 3: the file is already saved locally
                ((CloudFile)file).setDownloadState(3);
                file.setFile(f);
                ((CloudFile) file).setLocalPath(f.getAbsolutePath());
            } else {
                int currentDownloadState = -1;

                // Same key format as downloadStates: item "A1" on drive "D9" gives "A1 - D9"; a
                // missing key counts as state 1.
                String fKeyStr = id + " - " + currentId;

                if (downloadStates.containsKey(fKeyStr))
                    currentDownloadState = (int) downloadStates.get(fKeyStr);
                else
                    currentDownloadState = 1;

                // keep a stored state 2, anything else becomes 1
                if (currentDownloadState == 2)
                    ((CloudFile)file).setDownloadState(2);
                else
                    ((CloudFile)file).setDownloadState(1);
            }

        }
        return null;
    }

}
