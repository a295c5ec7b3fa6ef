/*
 * Uploads a document as a multipart request, sending the caller's stream as a single file part
 * named "document". It returns the server's image id as a string in the response data.
 */
package com.zalvino.nobelapp.financial.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DocumentUploadRequest
        extends MultipartRequest
{
    /**
     * The stream and file name are held until getFileParts wraps them in a FilePart, and this
     * class neither reads nor closes the stream.
     */
    private InputStream stream;
    private String fileName;

    public DocumentUploadRequest ( Object tag, String url, InputStream is, String name, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener )
    {
        super( tag, url, listener, errorListener );
        fileName = name;
        stream = is;
    }

    @Override
    protected Map<String, FilePart> getFileParts ()
    {
        Map<String, FilePart> fileParts = new HashMap<>();
        fileParts.put( "document", new FilePart( stream, fileName ) );
        return fileParts;
    }

    @Override
    protected ApiResponse parseJsonResponse ( JsonObject response )
    {
        ApiResponse res = new ApiResponse();
        // An empty response object leaves the data unset; otherwise the "imageId" value is read as
        // a string.
        if ( response.size() > 0 )res.setData( response.get( "imageId" ).getAsString() );
        return res;
    }

    @Override
    public Map<String, String> getParams ()
            throws AuthFailureError
    {
        Map<String, String> params = super.getParams();
        params.put( "action", "create" );
        return params;
    }
}
