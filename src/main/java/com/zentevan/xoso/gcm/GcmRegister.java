/*
 * Runs registration as a job on a JobManager shared by every instance and created on first use
 * from the application context. init reads the URL and the member's registration data on the
 * caller's thread. The job then gets the GCM id and, when asked to and when the member is logged
 * in, posts user_id, api_key and reg_id by running a PostJob.
 */
package com.zentevan.xoso.gcm;

import android.app.Activity;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;
import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.job.PostJob;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the app with GCM under the sender id given as a string resource, and hands the
 * registration id to the server (gcm_reg.php) for the logged-in member.
 */
public class GcmRegister {
	private static JobManager jobManager;
	private final Activity act;
	private final String senderId;

	public GcmRegister(Activity act, int senderIdRes) {
		this.act = act;
		this.senderId = act.getResources().getString(senderIdRes);
		if (jobManager == null) {
			jobManager = new JobManager(act.getApplicationContext());
		}
	}

	/**
	 * Registers in the background; with toServer, the id then goes to the server when a member is
	 * logged in.
	 */
	public void init(final boolean toServer) {
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(act);
		final String url = act.getResources().getString(R.string.app_api_path) + "gcm_reg.php";
		final Reg reg = RegManager.getInstance(act).getRegData();
		// requireNetwork makes the queue hold the job until a network is up; because
		// shouldReRunOnThrowable returns false, a failed register or post is not retried.
		jobManager.addJobInBackground(new Job(new Params(PostJob.PRIORITY).requireNetwork()) {
			@Override
			public void onAdded() {
			}

			@Override
			public void onRun() throws Throwable {
				String regId = gcm.register(senderId);
				if (toServer && reg.isLogin()) {
					JSONObject paramsJson = new JSONObject();
					try {
						paramsJson.put("user_id", reg.getUser_id());
						paramsJson.put("api_key", reg.getApi_key());
						paramsJson.put("reg_id", regId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The PostJob runs directly on this job's thread rather than being queued, so
					// the post finishes before this job ends.
					new PostJob(url, paramsJson, PostEnum.gcm_reg).onRun();
				}
			}

			@Override
			protected void onCancel() {
			}

			@Override
			protected boolean shouldReRunOnThrowable(Throwable throwable) {
				return false;
			}
		});
	}
}
