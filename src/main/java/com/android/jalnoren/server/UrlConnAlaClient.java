/*
 * Sends the signed request over HttpURLConnection. The params are joined in list order as
 * key=value pairs separated by '&' and written as the POST body. On HTTP 200 the whole response
 * body is read into a string; any other status, or an IOException, yields an empty string.
 */
package com.android.jalnoren.server;

import com.zenbeno.util.CloseUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UrlConnAlaClient extends AbsAlaClient {

	/**
	 * An empty string stands for both a non-200 status and an I/O failure.
	 */
	@Override
    String postRequest(String urlPath, List<AlaParam> params) {

        OutputStream outStr = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            URL url = new URL(urlPath);

            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // 15000 ms each for connecting and for reading.
            connection.setConnectTimeout((int) TIME_OUT);
            connection.setReadTimeout((int) TIME_OUT);
            connection.setRequestProperty("Connection", "keep-alive");

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < params.size(); i++) {
                AlaParam param = params.get(i);
                // Values go out exactly as stored, without URL encoding, so they must already be
                // encoded; this matches the signer, which decodes them before hashing.
                sb.append(param.key).append("=").append(param.value);
                if (i != params.size() - 1) {
                    sb.append("&");
                }
            }

            // getBytes() with no charset argument uses the platform default encoding; the same
            // holds for the String built from the response.
            byte[] data = sb.toString().getBytes();
            // With setDoOutput(true), writing to the output stream makes the request a POST.
            outStr = connection.getOutputStream();
            outStr.write(data);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                String result = new String(outStream.toByteArray());

                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes every stream on all paths, including after the early return
            // of the result.
            CloseUtil.close(inputStream);
            CloseUtil.close(outStr);
            CloseUtil.close(outStream);
        }
        return "";
    }
}
