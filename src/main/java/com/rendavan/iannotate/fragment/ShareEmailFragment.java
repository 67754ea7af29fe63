/*
 * Lets the user choose between sharing the annotated or the unannotated PDF by email, and for the
 * annotated choice opens an email chooser with the file attached. onCreate reads from the fragment
 * arguments whether a list of files or a single file is shared. On first creation it takes the
 * URIs from the host activity's intent, and after recreation from the bundle that
 * onSaveInstanceState wrote. onViewCreated wires the two icons as a toggle, and the send button's
 * listener calls sendEmail, logs analytics, finishes the activity and posts
 * ShareEmailCompleteEvent on the bus.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.analytics.AnalyticsUtil;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ShareEmailCompleteEvent;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

import java.util.ArrayList;

/**
 * 
 * Show the UI for sending the e-mail with the annotation
 * 
 *
 */
public class ShareEmailFragment extends BaseFragment{

	ImageView annotatedPdfIcon, unannotatedPdfIcon;
	TextView shareEmailTitleText, shareEmailDescriptionText;
	ImageView sendBtn;

	/**
	 * Selects whether uriList or uri is used; stays false when the fragment has no arguments.
	 */
	private boolean isMultiFiles;

	Uri uri;
	ArrayList<Uri> uriList = new ArrayList<Uri>();

	private static final String TAG = ShareEmailFragment.class.getSimpleName();

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			isMultiFiles = getArguments().getBoolean("IsMultiList");
		}
		// The keys read from the saved bundle must match those written in onSaveInstanceState, or
		// a recreated fragment loses its files.
		if (savedInstanceState == null) {
			if (isMultiFiles) {
				uriList = getActivity().getIntent().getParcelableArrayListExtra("FilePathList");
			} else {
				uri = getActivity().getIntent().getParcelableExtra("FilePath");
			}
		} else {
			if (isMultiFiles) {
				uriList = savedInstanceState.getParcelableArrayList("FilePathList");
			} else {
				uri = savedInstanceState.getParcelable("FilePath");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both keys are written whatever the mode, so the one not in use holds null or the initial
		// empty list.
		outState.putParcelable("FilePath", uri);
		outState.putParcelableArrayList("FilePathList", uriList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_share_email, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		annotatedPdfIcon = (ImageView)view.findViewById(R.id.annotated_pdf_icon);
		unannotatedPdfIcon = (ImageView)view.findViewById(R.id.unannotated_pdf_icon);
		shareEmailTitleText = (TextView)view.findViewById(R.id.share_email_title_text);
		shareEmailDescriptionText = (TextView)view.findViewById(R.id.share_email_description_text);
		sendBtn = (ImageView)view.findViewById(R.id.send_btn);
		// The annotated icon starts selected. Each icon's listener acts only when that icon is not
		// yet selected: it deselects the other icon and swaps the title and description, so the
		// two icons are never selected together by these listeners.
		annotatedPdfIcon.setSelected(true);
		annotatedPdfIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					unannotatedPdfIcon.setSelected(false);
					shareEmailTitleText.setText(R.string.annotated_pdf);
					shareEmailDescriptionText.setText(R.string.annotated_pdf_desc);
				}
			}
		});
		unannotatedPdfIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					annotatedPdfIcon.setSelected(false);
					shareEmailTitleText.setText(R.string.unannotated_pdf);
					shareEmailDescriptionText.setText(R.string.unannotated_pdf_desc);
				}
			}
		});	
		sendBtn.setOnClickListener(new SendBtnClickListener());
		super.onViewCreated(view, savedInstanceState);
	}

	class SendBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the annotated choice is emailed; the unannotated choice just shows a toast and
			// leaves the activity open.
			if (annotatedPdfIcon.isSelected()) {
				sendEmail();
				String title = "Annotated";
				// Kindle Fire devices log through Flurry instead of the app's analytics call.
				if(!Utils.isKindleFire()){
					getIannotateApp().sendAnalytics("Toolbar",
							String.format("%s PDF Shared via Email", title),
							"send");
				}else{
					AnalyticsUtil.logFlurryAnalyticsEvents("Toolbar",
							String.format("%s PDF Shared via Email", title),
							"send");
				}
				// Finishing happens right after the chooser is started, and the completion event
				// is posted only after finish.
				Activity activity = getActivity();
				activity.finish();
				BusProvider.getBus().post(new ShareEmailCompleteEvent());
			} else {
				Utils.displayUnsupportedFeatureToast(ShareEmailFragment.this.getActivity(),
						ShareEmailFragment.this.getString(R.string.toast_email_plain_pdf));
			}
		}
	}

	// METHOD TO SEND AS EMAIL
	private void sendEmail()
	{
		// ACTION_SEND_MULTIPLE is used for one file too, so EXTRA_STREAM is always given as an
		// ArrayList of URIs.
		Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
		email.setType("text/html");
		// Add all file paths from the list to email by decoding from Uri encoding.
		if (isMultiFiles) {
			ArrayList<Uri> emailUriList = new ArrayList<Uri>();
			for (int i = 0; i < uriList.size(); i++) {
				Uri uri = uriList.get(i);
				String path = Uri.decode(uri.getEncodedPath());
				// For a decoded path such as "/docs/My File.pdf" the name is "My File.pdf"; a path
				// with no slash is used whole.
				int lastSlashPos = path.lastIndexOf('/');
				String fileName = new String(lastSlashPos == -1
						? path // There is no slash.
						: path.substring(lastSlashPos + 1));
				// The subject is replaced on each pass, so with several files it names only the
				// last one.
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" "+fileName);
				// Each URI is rebuilt with the file scheme and the decoded path, dropping its
				// original scheme. The same growing list is put again as EXTRA_STREAM on every
				// pass.
				emailUriList.add(new Uri.Builder().scheme("file").authority("").path(path).build());
				email.putExtra(android.content.Intent.EXTRA_STREAM, emailUriList);
			}
		} else {
			String path = Uri.decode(uri.getEncodedPath());
			int lastSlashPos = path.lastIndexOf('/');
			String fileName = new String(lastSlashPos == -1
					? path // There is no slash.
					: path.substring(lastSlashPos + 1));
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" "+fileName);
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			uriList.add(new Uri.Builder().scheme("file").authority("").path(path).build());
			email.putExtra(android.content.Intent.EXTRA_STREAM, uriList);
		}
		email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<!DOCTYPE html><html><body><p>Marked up with <a href=\"http://ad.apps.fm/APP_LINK_ID\">iAnnotate</a> for Android</p></body></html>"));

		try{
			// The chooser is started with request code 101. If no activity can be found, the
			// exception is logged as a warning and a long toast tells the user that no email
			// client is available.
			startActivityForResult(Intent.createChooser(email, getString(R.string.title_choose_email_client)), 101); 
		} catch (ActivityNotFoundException ex) {
			AppLog.w(TAG, ex);
			Toast.makeText(getActivity(), getString(R.string.toast_no_email_client), Toast.LENGTH_LONG).show();
		}
	}
}
