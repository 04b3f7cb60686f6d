/*
 * A job for the Path job queue that sends a JSON object to a URL as an HTTP POST form and posts
 * the response on the default EventBus as a PostEvent, tagged with the caller's PostEnum and an
 * optional pass-through string.
 */
package com.zentevan.lib.project.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.evenBus.PostEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostJob extends Job {

	private static final String TAG = "PostJob";
	public static final int PRIORITY = 2;
	
	String url,path;
	JSONObject paramsJson;
	PostEnum returnType;
	String returnStr = "";
	
	/**
	 * pJson must not be null, because onRun calls toString on it before any try block.
	 */
	public PostJob(String u,JSONObject pJson,PostEnum type) {
		super(new Params(PRIORITY).requireNetwork());
		this.url = u;
		this.paramsJson = pJson;
		this.returnType = type;
	}
	public PostJob(String u,JSONObject pJson,PostEnum type,String str) {
		super(new Params(PRIORITY).requireNetwork());
		this.url = u;
		this.paramsJson = pJson;
		this.returnType = type;
		this.returnStr = str;
	}
	
	
	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		
		// 建立 Http Post 連線
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// The whole JSON goes as the single form field "data". Once URL-encoded, {"a":1} is sent
		// as data=%7B%22a%22%3A1%7D.
		postData.add(new BasicNameValuePair("data",paramsJson.toString() ));
		
		String strResult = "";
		HttpPost request = new HttpPost(url);
		try {
			// An unsupported-encoding error is an IOException, so it lands in the same catch as
			// network errors.
			request.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
		    HttpClient client = new DefaultHttpClient();
		    HttpResponse response = client.execute(request);
		    // A non-200 status, like an IOException, leaves strResult as "".
		    if(response.getStatusLine().getStatusCode() == 200) {
		    	strResult = EntityUtils.toString(response.getEntity());
		    }
		    client.getConnectionManager().shutdown();
		    
		} catch (IOException e) {
			e.printStackTrace();
		} 
		

		// The event is posted after both success and caught failure, so subscribers must treat ""
		// as a failed request.
		EventBus.getDefault().post(new PostEvent(returnType,strResult,returnStr));
	}

	@Override
	protected void onCancel() {
	}



	@Override
	protected boolean shouldReRunOnThrowable(Throwable arg0) {
		// Returning false means a job that throws is dropped and not retried.
		return false;
	}

}
