/*
 * Shows the user's current subscription plan and drives upgrades to the basic or pro plan through
 * a server verification call followed by in-app billing. Tapping an upgrade row sends a payment
 * verification POST tagged with the plan. When a response or failure comes back under that tag,
 * onResponse or onError starts the matching in-app purchase. handlePurchaseResult keeps the
 * purchase; a SimpleRequest reply is handed to the billing helper, and a SimpleRequest failure
 * stores and re-verifies the kept purchase. updatePlanView re-reads the current user after these
 * steps and after the learn-more screen returns OK.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.MyPlanActivity;
import com.rendavan.iannotate.dto.PaymentVerificationRequest;
import com.rendavan.iannotate.dto.IannHttpPropertiesProvider;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.inapp.InAppBillingHelper;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.parser.UserPaymentParser;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;

import java.util.Date;
import java.util.TimeZone;

public class MyPlanFragment extends BaseFragment implements View.OnClickListener
{
	protected final static String TAG = MyPlanFragment.class.getSimpleName();

	/**
	 * Upgrade rows whose visibility updatePlanView sets according to the current plan.
	 */
	LinearLayout	    upgradeToBasicLayout, upgradeToProLayout;

	private TextView	currentPlanText;

	/**
	 * Created in onViewCreated and disposed in onDestroy. The response handlers and
	 * handlePurchaseResult assume it already exists.
	 */
	private InAppBillingHelper inAppHelper;

	/**
	 * Last purchase returned by the billing helper; onError stores it and verifies it again when a
	 * SimpleRequest call fails.
	 */
	private Purchase	purchase;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frg_my_plan, container, false);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		switch (requestCode)
		{
		// Request code of the learn-more screen started in onClick; only a RESULT_OK return
		// refreshes the plan.
		case 101:
			if (resultCode == Activity.RESULT_OK)
			{
				updatePlanView();
			}
			break;
		}
	}

	/**
	 * Passes the billing result to the in-app helper and keeps the returned purchase for verification.
	 *
	 * @param requestCode
	 *            the request code
	 * @param data
	 *            the data
	 */
	public void handlePurchaseResult(final int requestCode, final Intent data)
	{
		purchase = inAppHelper.handleActivityResult(requestCode, data);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if (getActivity().isFinishing())
		{
			return;
		}
		currentPlanText = (TextView) view.findViewById(R.id.myplan_currentplan_text);
		upgradeToBasicLayout = (LinearLayout) view.findViewById(R.id.upgrade_to_basic_layout);
		upgradeToProLayout = (LinearLayout) view.findViewById(R.id.upgrade_to_pro_layout);

		final TextView tryAdvertsingText = (TextView) view.findViewById(R.id.myplan_try_advertising_text);
		final TextView chromeUpgradeMessageText = (TextView) view
				.findViewById(R.id.chrome_upgrade_message_text);

		upgradeToBasicLayout.setOnClickListener(this);
		upgradeToProLayout.setOnClickListener(this);
		tryAdvertsingText.setOnClickListener(this);

		updatePlanView();
		// The helper is created after the first updatePlanView call, which does not use it.
		inAppHelper = new InAppBillingHelper((BaseActivity) getActivity());

		chromeUpgradeMessageText.setVisibility(View.GONE);

		// Only on first creation, and not after a state restore, DelayedCallRunnable syncs the
		// user's data 100 ms later.
		if (savedInstanceState == null)
		{
			final Handler handler = new Handler();
			handler.postDelayed(new DelayedCallRunnable(this), 100);
		}
	}

	/**
	 * Picks one of three displays from the current user. Pro hides both upgrade rows, basic shows
	 * only the pro upgrade, and anything else, including an expired subscription, shows free with
	 * both upgrades.
	 */
	private void updatePlanView()
	{
		final User user = IAnnotateUtils.getCurrentUser(getActivity());
		// The current time is converted to UTC before it is compared with the user's expiry time.
		final Date currentDate = IAnnotateUtils.convertTimeZone(new Date(System.currentTimeMillis()),
				TimeZone.getTimeZone("UTC"));

		new StringBuilder("Expires At: ")
				.append(IAnnotateUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(user.getExpiresAt())))
				.append(", Current Time: ").append(IAnnotateUtils.formatDate("yyyy-MM-dd HH:mm:ss", currentDate));
		DebugLog.e();

		// An inactive user is never treated as expired; an active one is expired once expiresAt is
		// at or before now. For example, an active pro user whose expiresAt equals the current
		// time is expired and falls through to the free display.
		final boolean isExpired = (user.isActive() ? (user.getExpiresAt() <= currentDate.getTime()) : false);

		if (!isExpired && user.isInProPlan())
		{
			currentPlanText.setText(getString(R.string.my_plan_pro));
			upgradeToBasicLayout.setVisibility(View.GONE);
			upgradeToProLayout.setVisibility(View.GONE);
		}
		else
		{
			if (!isExpired && user.isInBasicPlan())
			{
				currentPlanText.setText(getString(R.string.my_plan_basic));
				upgradeToBasicLayout.setVisibility(View.GONE);
				upgradeToProLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				currentPlanText.setText(getString(R.string.my_plan_free));
				upgradeToBasicLayout.setVisibility(View.VISIBLE);
				upgradeToProLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResponse(final Response response)
	{
		// The server confirmed the payment: success handling is delegated, then the plan view is
		// refreshed.
		if ("Payment Verfication Request".equals(response.getName()))
		{
			IAnnotateUtils.onPaymentSuccess(response, getActivity());
			updatePlanView();
		}
		else
			if (response.getName().equals(SimpleRequest.TAG))
			{

				// A successful SimpleRequest reply goes to the billing helper before the view is
				// refreshed.
				inAppHelper.handleResponse(response);

				updatePlanView();
			}
			else
				if ("password_verification_request_pro".equals(response.getName()))
				{
					inAppHelper.startPurchase("password_verification_request_pro");
				}
				else
					if ("password_verification_request_basic".equals(response.getName()))
					{
						inAppHelper.startPurchase("password_verification_request_basic");
					}
					else
					{
						// Any other response name goes to the base fragment.
						super.onResponse(response);
					}
	}

	@Override
	public void onError(final FailureResponse failureResponse)
	{

		if ("Payment Verfication Request".equals(failureResponse.getName()))
		{
			// a failed payment verification needs no further handling here
		}
		else
			if (failureResponse.getName().equals(SimpleRequest.TAG))
			{
				new StringBuilder("purchase: ").append(purchase);
				DebugLog.e();

				// Only a purchase with a non-empty token is saved under the key "purchase" and
				// sent for verification again; without a token the failure is dropped.
				if (purchase != null && !TextUtils.isEmpty(purchase.getToken()))
				{
					DebugLog.e();
					IAnnotateUtils.storeObject(getActivity(), "purchase", purchase);

					inAppHelper.verifyPurchase(purchase);

					updatePlanView();
				}
			}
			else
				if ("password_verification_request_pro".equals(failureResponse.getName()))
				{
					inAppHelper.startPurchase("password_verification_request_pro");
				}
				else
					if ("password_verification_request_basic".equals(failureResponse.getName()))
					{
						inAppHelper.startPurchase("password_verification_request_basic");
					}
					else
					{
						super.onError(failureResponse);
					}
	}

	@Override
	public String[] getCallbackKeys()
	{
		// Adds the four names that onResponse and onError test for to the base fragment's keys.
		return IAnnotateUtils.concatArrays(super.getCallbackKeys(), new String[] { SimpleRequest.TAG,
				"Payment Verfication Request", "password_verification_request_pro",
				"password_verification_request_basic" });
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The helper is disposed unless the activity is a BaseActivity whose session is no longer
		// valid.
		if (!(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isSessionValid())
		{
			inAppHelper.dispose();
		}
	}

	@Override
	public void onClick(final View v)
	{
		// Only the basic-upgrade and learn-more taps are tracked; the pro upgrade goes straight to
		// verification.
		if (v.getId() == R.id.upgrade_to_basic_layout)
		{
			getApp().trackEvent("User Account", "click",
					IAnnotateUtils.getLocalizedString(getActivity(), R.string.upgrade_app));
			sendVerificationRequest("password_verification_request_basic");

		}
		else
			if (v.getId() == R.id.upgrade_to_pro_layout)
			{
				sendVerificationRequest("password_verification_request_pro");
			}
			else
				if (v.getId() == R.id.myplan_try_advertising_text)
				{
					getApp().trackEvent("User Account", "click",
							IAnnotateUtils.getLocalizedString(getActivity(), R.string.learn_more));
					Intent learMoreIntent = new Intent(getActivity(), MyPlanActivity.class);
					// Result code 101 is the one onActivityResult checks.
					startActivityForResult(learMoreIntent, 101);
				}

	}

	/**
	 * Posts a PaymentVerificationRequest carrying the tag to the payment verify URL and parses the
	 * reply with UserPaymentParser. It runs through the activity's task fragment while a wait
	 * message is shown. The hosting activity must be a BaseActivity for the cast to succeed.
	 */
	private void sendVerificationRequest(final String tag)
	{
		final PaymentVerificationRequest request = new PaymentVerificationRequest(tag);

		// Header names and values are paired by position, so both arrays must keep the same length
		// and order.
		final IannHttpPropertiesProvider requestHeaders = new IannHttpPropertiesProvider(new String[] { "X-Account-Application",
				"Authorization", "Content-Type" }, new String[] { IAnnotateUtils.getPlatformName(),
				IAnnotateUtils.getAuthHeader(getActivity()), "application/json" });

		final HTTPTransport httpUrlConnTransport = new HTTPTransport(Constants.paymentVerifyUrl,
				HTTPTransport.HttpMethod.POST, requestHeaders);
		((BaseActivity) getActivity()).taskFragment.executeRequest(request, new UserPaymentParser(),
				httpUrlConnTransport, true, getActivity().getString(R.string.progress_wait));
	}

}
