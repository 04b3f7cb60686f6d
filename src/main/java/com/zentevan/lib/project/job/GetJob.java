/*
 * A job for the Path job queue that fetches a URL with HTTP GET and posts the outcome on the
 * default EventBus as a GetEvent, tagged with the caller's GetEnum and an optional pass-through
 * string.
 */
package com.zentevan.lib.project.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.zentevan.lib.project.Enum.GetEnum;
import com.zentevan.lib.project.evenBus.GetEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetJob extends Job {

	private static final String TAG = "GetJob";
	public static final int PRIORITY = 2;
	
	String url,path;
	JSONObject paramsJson;
	GetEnum returnType;
	String returnStr = "";
	
	public GetJob(String u,GetEnum type) {
		// requireNetwork makes the queue run this job only while a network connection is
		// available.
		super(new Params(PRIORITY).requireNetwork());
		this.url = u;
		this.returnType = type;
	}
	public GetJob(String u,GetEnum type,String str) {
		super(new Params(PRIORITY).requireNetwork());
		this.url = u;
		this.returnType = type;
		this.returnStr = str;
	}
	
	
	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		String strResult = "";
		HttpGet request = new HttpGet(url);
		try {
		    HttpClient client = new DefaultHttpClient();
		    HttpResponse response = client.execute(request);
		    // Only a 200 response keeps its body. Any other status, or an IOException, leaves
		    // strResult as "".
		    if(response.getStatusLine().getStatusCode() == 200) {
		    	strResult = EntityUtils.toString(response.getEntity());
		    }
		    client.getConnectionManager().shutdown();
		    
		} catch (IOException e) {
			e.printStackTrace();
		} 
		

		// The event is posted whether or not the request succeeded, so subscribers see "" for a
		// failure.
		EventBus.getDefault().post(new GetEvent(returnType,strResult,returnStr));
	}

	@Override
	protected void onCancel() {
	}



	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		// Returning false means a job that throws is dropped and not run again.
		return false;
	}

}
