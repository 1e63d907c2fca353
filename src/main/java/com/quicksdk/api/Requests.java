/*
 * Wraps each account, payment and notification server call in a small request object that is built
 * and then run with execute(...). Most constructors show a progress dialog. execute reads
 * positional string arguments, builds a parameter map with the app id, the package name and often
 * the current user's id and token, and hands it with a callback to AccountRequests or
 * OrderRequests. Each callback parses the JSON reply into a bean, treats error code 0 as success,
 * updates the shared SdkHelp and UserDataHelp singletons, reports to the caller's callback and
 * hides the dialog. For payment, RegisterOrderRequest leads to either a Google Play purchase or
 * RegisterTPOrderRequest, and ConfirmOrderRequest reports a finished purchase and then consumes
 * it.
 */
package com.quicksdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.common.collect.Maps;
import com.quicksdk.R;
import com.quicksdk.activity.TPPageActivity;
import com.quicksdk.bean.GooglePay;
import com.quicksdk.bean.GooglePayParams;
import com.quicksdk.bean.InitInfo;
import com.quicksdk.bean.Notication;
import com.quicksdk.bean.NoticationParams;
import com.quicksdk.bean.NoticationType;
import com.quicksdk.bean.NoticationTypeList;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.callback.QuickCallback;
import com.quicksdk.constants.QuickEnum;
import com.quicksdk.help.GoogleIabHelp;
import com.quicksdk.help.NotificationHelp;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserDataHelp;
import com.quicksdk.help.UserHelp;
import com.quicksdk.iabutils.Purchase;
import com.quicksdk.utils.DeviceUtil;
import com.quicksdk.utils.DialogUtils;
import com.quicksdk.utils.HttpUtil;
import com.quicksdk.utils.JsonUtil;
import com.quicksdk.utils.LogUtil;
import com.quicksdk.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Holds only nested request types and keeps no state of its own; the shared state lives in the
 * SdkHelp and UserDataHelp singletons.
 */
public class Requests {

	/**
	 * Each implementation gives its own meaning to each index of params, and several ignore params
	 * entirely, so callers must pass arguments in the order that class reads them.
	 */
	interface IRequestInterface {

		public void execute(String... params);

	}

	public static class UserInitRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.InitCallback callback;

		/**
		 * The dialog shown here is hidden only inside execute's paths, so an instance that is
		 * constructed but never executed leaves the dialog on screen.
		 */
		public UserInitRequest(Context context, QuickCallback.InitCallback callback) {
			super();
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);

		}

		/**
		 * params is ignored; every value comes from the SDK info and the device.
		 */
		@Override
		public void execute(String... params) {

			HashMap<String, String> paramsMap = Maps.newHashMap();

			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());

			paramsMap.put("appkey", SdkHelp.getInstance().getInfo().getAppKey());

			paramsMap.put("appver", DeviceUtil.getVersion(context));

			paramsMap.put("idfa", DeviceUtil.getDeviceID(context));

			paramsMap.put("package", DeviceUtil.getPackageName(context));

			AccountRequests.userInit(paramsMap, new QuickCallback.HttpCallback() {

				@Override
				public void httpOk(String result) {
					// A null bean, which is checked for here, is handled like a server error code:
					// initFail is called with an empty message.
					InitInfo info = JsonUtil.fromJson(result, InitInfo.class);

					String msg = "";

					if (info != null && info.getErrorCode() == 0) {
						// The init reply is stored in the shared SDK info before initOk runs, so
						// code reacting to initOk already finds it there.
						SdkHelp.getInstance().getInfo().setInitParams(info);
						if (callback != null) {

							callback.initOk(msg);
						}

					} else {

						if (callback != null) {

							if (info != null) {
								msg = info.getErrorMessage();
							}

							// msg stays empty when the reply could not be parsed and carries the
							// server's message otherwise.
							callback.initFail(msg);
						}
					}
					// Reached after either branch, so the dialog is hidden whether init succeeded
					// or failed.
					DialogUtils.hideProgressBar();
				}

				@Override
				public void httpFail(IOException ex) {

					if (callback != null) {

						// A network failure is reported through the same initFail as a server
						// error, with the exception text added to the message.
						String msg = "init call error! error is: "
								+ ex.getLocalizedMessage();
						callback.initFail(msg);

					}
					DialogUtils.hideProgressBar();
				}

			});

		}

	}

	public static class UserQuickRegisterRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.LoginCallBack loginCallBack;

		public UserQuickRegisterRequest(Context context,
				QuickCallback.LoginCallBack loginCallBack) {
			super();
			this.context = context;
			this.loginCallBack = loginCallBack;
			DialogUtils.showProgressBar(context);
		}

		/**
		 * Creates an account with no credentials, identified only by device id, app id and
		 * package.
		 */
		@Override
		public void execute(String... params) {

			HashMap<String, String> paramsMap = Maps.newHashMap();

			paramsMap.put("idfa", DeviceUtil.getDeviceID(context));

			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());

			paramsMap.put("package", DeviceUtil.getPackageName(context));

			AccountRequests.userQuickRegister(paramsMap, new QuickCallback.HttpCallback() {

				@Override
				public void httpOk(String result) {

					QuickUser user = JsonUtil
							.fromJson(result, QuickUser.class);

					if (user != null) {

						if (user.getErrorCode() == 0) {
							// The window is closed on any success, but storing the user and
							// setting the AppsFlyer customer id both sit inside the callback null
							// check, so with a null callback the session is not saved.
							UserHelp.getInstance().closeWindow(
									UserQuickRegisterRequest.this.context);

							if (loginCallBack != null) {

								UserDataHelp.getInstance().setCurUser(user);

								AppsFlyerLib.getInstance().setCustomerUserId(
										user.getUserId());

								loginCallBack.loginOk(user);
							}

						} else {

							String msg = user.getErrorMessage();
							DialogUtils.showToast(context, msg);

							if (loginCallBack != null) {
								loginCallBack.loginFail(user);
							}

						}

					} else {

						// An unparsable reply becomes a fresh QuickUser with error code 3, the
						// same value httpFail reports, so the caller sees one shape for both
						// failures.
						if (loginCallBack != null) {
							QuickUser user1 = new QuickUser();
							user1
									.setErrorCode(3);
							loginCallBack.loginFail(user1);
						}
					}
					DialogUtils.hideProgressBar();
				}

				@Override
				public void httpFail(IOException ex) {

					// Here the dialog is hidden before the callback runs, which is the reverse of
					// the order used in httpOk.
					DialogUtils.hideProgressBar();
					if (loginCallBack != null) {
						QuickUser user1 = new QuickUser();
						user1.setErrorCode(3);
						loginCallBack.loginFail(user1);
					}

				}

			});

		}

	}

	public static class UserExtDataRequest implements IRequestInterface {

		final Context context;

		public UserExtDataRequest(Context context) {
			super();
			this.context = context;

			DialogUtils.showProgressBar(context);

		}

		/**
		 * Expects at least six params in this order: roleId, roleName, zoneId, zoneName, level,
		 * vipLevel; fewer elements throw ArrayIndexOutOfBoundsException before any request is
		 * sent.
		 */
		@Override
		public void execute(String... params) {

			HashMap<String, String> paramsMap = Maps.newHashMap();

			paramsMap.put("roleId", params[0]);

			paramsMap.put("roleName", params[1]);

			paramsMap.put("zoneId", params[2]);

			paramsMap.put("zoneName", params[3]);

			paramsMap.put("level", params[4]);

			paramsMap.put("vipLevel", params[5]);

			// The user id is taken from the current session rather than from params.
			paramsMap.put("userId", UserDataHelp.getInstance().getCurUid());

			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());

			paramsMap.put("package", DeviceUtil.getPackageName(context));

			// The server reply is ignored; both callbacks only hide the dialog, and no caller
			// callback exists for this request.
			AccountRequests.userExtData(paramsMap, new QuickCallback.HttpCallback() {

				@Override
				public void httpOk(String result) {

					DialogUtils.hideProgressBar();
				}

				@Override
				public void httpFail(IOException ex) {

					DialogUtils.hideProgressBar();

				}

			});
		}
	}

	public static class UserRegisterRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.LoginCallBack loginCallBack;

		public UserRegisterRequest(Context context, QuickCallback.LoginCallBack loginCallBack) {
			super();
			this.context = context;
			this.loginCallBack = loginCallBack;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {

			// params[0] is the email and params[1] the password; both are read before validation,
			// so fewer than two elements throw.
			final String email = params[0];
			final String password = params[1];

			// Bad input never reaches the network: if the email format check or the non-empty
			// password check fails, the else branch hides the dialog and calls loginFail(null).
			if (StringUtil.isEmail(email) && !StringUtil.isEmpty(password)) {

				HashMap<String, String> paramsMap = Maps.newHashMap();

				paramsMap.put("email", email);

				paramsMap.put("password", password);

				paramsMap.put("idfa", DeviceUtil.getDeviceID(context));

				paramsMap.put("appid", SdkHelp.getInstance().getInfo()
						.getAppId());

				paramsMap.put("package", DeviceUtil.getPackageName(context));

				AccountRequests.userRegister(paramsMap, new QuickCallback.HttpCallback() {

					@Override
					public void httpOk(String result) {

						QuickUser user = JsonUtil.fromJson(result,
								QuickUser.class);

						if (user == null) {

							if (loginCallBack != null) {

								QuickUser user1 = new QuickUser();
								user1
										.setErrorCode(3);
								loginCallBack.loginFail(user1);

							}

						} else {

							// On success the order is: store the user, set the AppsFlyer customer
							// id, close the window, then call loginOk, so the session is already
							// saved when the caller is told.
							if (user.getErrorCode() == 0) {

								UserDataHelp.getInstance().setCurUser(user);

								AppsFlyerLib.getInstance().setCustomerUserId(
										user.getUserId());

								UserHelp.getInstance().closeWindow(
										UserRegisterRequest.this.context);

								if (loginCallBack != null) {
									loginCallBack.loginOk(user);
								}

							} else {

								String msg = user.getErrorMessage();
								DialogUtils.showToast(context, msg);
								if (loginCallBack != null) {
									loginCallBack.loginFail(user);
								}

							}

						}

						DialogUtils.hideProgressBar();
					}

					@Override
					public void httpFail(IOException ex) {

						DialogUtils.hideProgressBar();

						if (loginCallBack != null) {
							// A network failure passes null rather than a QuickUser, so loginFail
							// receivers must accept null as well as a user with an error code.
							loginCallBack.loginFail(null);
						}

					}

				});

			} else {

				DialogUtils.hideProgressBar();

				if (loginCallBack != null) {
					loginCallBack.loginFail(null);
				}

			}

		}

	}

	public static class UserLoginRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.LoginCallBack loginCallBack;

		public UserLoginRequest(Context context, QuickCallback.LoginCallBack loginCallBack) {
			super();
			this.context = context;
			this.loginCallBack = loginCallBack;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {

			// Takes the same two params as registration, email then password, and applies the same
			// format and emptiness checks.
			final String email = params[0];
			final String password = params[1];

			if (StringUtil.isEmail(email) && !StringUtil.isEmpty(password)) {

				HashMap<String, String> paramsMap = Maps.newHashMap();

				paramsMap.put("email", email);

				paramsMap.put("password", password);

				paramsMap.put("appid", SdkHelp.getInstance().getInfo()
						.getAppId());

				paramsMap.put("package", DeviceUtil.getPackageName(context));

				AccountRequests.userLogin(paramsMap, new QuickCallback.HttpCallback() {

					@Override
					public void httpOk(String result) {

						QuickUser user = JsonUtil.fromJson(result,
								QuickUser.class);

						if (user == null) {

							if (loginCallBack != null) {

								QuickUser user1 = new QuickUser();
								user1
										.setErrorCode(3);
								loginCallBack.loginFail(user1);

							}

						} else {

							// On success the window is closed and the user stored before loginOk
							// is called.
							if (user.getErrorCode() == 0) {
								UserHelp.getInstance().closeWindow(
										UserLoginRequest.this.context);

								UserDataHelp.getInstance().setCurUser(user);

								if (loginCallBack != null) {
									loginCallBack.loginOk(user);
								}

							} else {

								String msg = user.getErrorMessage();
								DialogUtils.showToast(context, msg);
								if (loginCallBack != null) {
									loginCallBack.loginFail(user);
								}

							}

						}

						DialogUtils.hideProgressBar();
					}

					@Override
					public void httpFail(IOException ex) {

						DialogUtils.hideProgressBar();

						if (loginCallBack != null) {
							loginCallBack.loginFail(null);
						}

					}

				});

			} else {

				DialogUtils.hideProgressBar();

				if (loginCallBack != null) {
					loginCallBack.loginFail(null);
				}

			}

		}

	}

	public static class UserQuickLoginRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.LoginCallBack loginCallBack;

		public UserQuickLoginRequest(Context context, QuickCallback.LoginCallBack loginCallBack) {
			super();
			this.context = context;
			this.loginCallBack = loginCallBack;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {

			// Relies on a saved session: an empty stored uid means there is nothing to resume, so
			// it fails with loginFail(null) and sends no request.
			final String userId = UserDataHelp.getInstance().getCurUid();

			if (StringUtil.isEmpty(userId)) {

				DialogUtils.hideProgressBar();

				if (loginCallBack != null) {
					loginCallBack.loginFail(null);
				}
			} else {

				HashMap<String, String> paramsMap = Maps.newHashMap();

				paramsMap.put("userId", UserDataHelp.getInstance().getCurUid());

				paramsMap.put("appid", SdkHelp.getInstance().getInfo()
						.getAppId());

				// getCurUser() is dereferenced without a check, so a non-empty uid is assumed to
				// come with a stored user object.
				paramsMap.put("access_token", UserDataHelp.getInstance()
						.getCurUser().getToken());

				paramsMap.put("package", DeviceUtil.getPackageName(context));

				AccountRequests.userQuickLogin(paramsMap, new QuickCallback.HttpCallback() {

					@Override
					public void httpOk(String result) {

						QuickUser user = JsonUtil.fromJson(result,
								QuickUser.class);

						if (user == null) {

							if (loginCallBack != null) {
								QuickUser user1 = new QuickUser();
								user1
										.setErrorCode(3);
								loginCallBack.loginFail(user1);
							}

						} else {

							// A successful reply replaces the stored session user with the
							// server's copy.
							if (user.getErrorCode() == 0) {
								UserHelp.getInstance().closeWindow(
										UserQuickLoginRequest.this.context);

								// save user
								UserDataHelp.getInstance().setCurUser(user);

								// callback to client
								if (loginCallBack != null) {
									loginCallBack.loginOk(user);
								}

							} else {
								String msg = user.getErrorMessage();

								DialogUtils.showToast(context, msg);

								if (loginCallBack != null) {
									loginCallBack.loginFail(user);
								}

							}

						}

						DialogUtils.hideProgressBar();
					}

					@Override
					public void httpFail(IOException ex) {

						DialogUtils.hideProgressBar();

						if (loginCallBack != null) {
							loginCallBack.loginFail(null);
						}

					}

				});

			}

		}

	}

	public static class UserModifyPasswordRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.LoginCallBack loginCallBack;

		public UserModifyPasswordRequest(Context context,
				QuickCallback.LoginCallBack loginCallBack) {
			super();
			this.context = context;
			this.loginCallBack = loginCallBack;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {

			// params[0] is the old password and params[1] the new one; the user id comes from the
			// session.
			final String userId = UserDataHelp.getInstance().getCurUid();

			final String oldPwd = params[0];
			final String newPwd = params[1];

			// Missing input hides the dialog, but loginFail is reported only while the SDK is not
			// logged in, so for a logged-in user this path produces no callback at all.
			if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(oldPwd)
					|| StringUtil.isEmpty(newPwd)) {

				DialogUtils.hideProgressBar();

				// Every callback in this request is gated on isLogin() being false, so the login
				// callback is used only when the change happens before login completes.
				if (!SdkHelp.getInstance().isLogin()) {

					if (loginCallBack != null) {
						loginCallBack.loginFail(null);
					}
				}

			} else {

				HashMap<String, String> paramsMap = Maps.newHashMap();

				paramsMap.put("userId", userId);

				paramsMap.put("appid", SdkHelp.getInstance().getInfo()
						.getAppId());

				paramsMap.put("oldPassword", oldPwd);
				paramsMap.put("newPassword", newPwd);

				paramsMap.put("package", DeviceUtil.getPackageName(context));

				// The token is read from the stored user, which must exist because the uid check
				// above passed.
				paramsMap.put("access_token", UserDataHelp.getInstance()
						.getCurUser().getToken());

				AccountRequests.userModifyPassword(paramsMap, new QuickCallback.HttpCallback() {

					@Override
					public void httpOk(String result) {

						QuickUser user = JsonUtil.fromJson(result,
								QuickUser.class);

						if (user == null) {

							if (!SdkHelp.getInstance().isLogin()) {

								if (loginCallBack != null) {
									QuickUser user1 = new QuickUser();
									user1
											.setErrorCode(3);
									loginCallBack.loginFail(user1);
								}
							}

						} else {

							// A successful change replaces the stored user with the reply, which
							// may carry a new token.
							if (user.getErrorCode() == 0) {

								UserHelp.getInstance().closeWindow(
										UserModifyPasswordRequest.this.context);

								// save user
								UserDataHelp.getInstance().setCurUser(user);

								// callback to client
								if (!SdkHelp.getInstance().isLogin()) {
									if (loginCallBack != null) {
										loginCallBack.loginOk(user);
									}
								}

							} else {

								// The server's error message is always shown as a toast, even when
								// the login gate suppresses the callback.
								String msg = user.getErrorMessage();
								DialogUtils.showToast(context, msg);

								if (!SdkHelp.getInstance().isLogin()) {

									if (loginCallBack != null) {
										loginCallBack.loginFail(user);
									}

								}

							}

						}

						DialogUtils.hideProgressBar();
					}

					@Override
					public void httpFail(IOException ex) {

						DialogUtils.hideProgressBar();

						if (!SdkHelp.getInstance().isLogin()) {

							if (loginCallBack != null) {
								QuickUser user = new QuickUser();
								user.setErrorCode(3);
								loginCallBack.loginFail(user);
							}
						}

					}

				});

			}

		}

	}

	public static class UserConfirmCodeRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.LoginCallBack loginCallBack;

		public UserConfirmCodeRequest(Context context,
				QuickCallback.LoginCallBack loginCallBack) {
			super();
			this.context = context;
			this.loginCallBack = loginCallBack;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {

			// params[0] is the email and params[1] the code; an empty email hides the dialog and
			// returns without any callback, and the code itself is not checked.
			String email = params[0];
			if (StringUtil.isEmpty(email)) {
				DialogUtils.hideProgressBar();
				return;
			}

			String code = params[1];
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());
			paramsMap.put("email", email);
			paramsMap.put("code", code);
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			AccountRequests.userConfirmCode(paramsMap, new QuickCallback.HttpCallback() {
				@Override
				public void httpOk(String result) {

					QuickUser user = JsonUtil.fromJson(result, QuickUser.class);

					// An unparsable reply is only logged: no toast and no callback.
					if (user == null) {
						String msg = "Verification Code sent failed.";

						LogUtil.logError(msg);

					} else {

						// Success calls loginOk with the reply but, unlike the login requests,
						// neither stores the user nor closes the window.
						if (user.getErrorCode() == 0) {
							if (loginCallBack != null) {
								loginCallBack.loginOk(user);
							}
						} else {

							String msg = user.getErrorMessage();
							DialogUtils.showToast(context, msg);

						}
					}
					DialogUtils.hideProgressBar();
				}

				@Override
				public void httpFail(IOException ex) {

					// A network failure is shown to the user as a toast from string resources, and
					// no caller callback exists here.
					DialogUtils.showToast(context, context
							.getString(R.string.txt_network_error_tip));

					DialogUtils.hideProgressBar();

				}
			});

		}

	}

	public static class UserSendCodeRequest implements IRequestInterface {

		final Context context;

		public UserSendCodeRequest(Context context) {
			super();
			this.context = context;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {

			// Only params[0], the email, is read; an empty value hides the dialog and sends
			// nothing.
			String email = params[0];
			if (StringUtil.isEmpty(email)) {
				DialogUtils.hideProgressBar();
				return;
			}

			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("email", email);
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			AccountRequests.userSendCode(paramsMap, new QuickCallback.HttpCallback() {

				@Override
				public void httpOk(String result) {

					QuickUser user = JsonUtil
							.fromJson(result, QuickUser.class);

					if (user == null) {
						String msg = "Verification Code sent failed.";

						LogUtil.logError(msg);

					} else {

						// Success and failure are both reported only through toasts, since this
						// request has no caller callback.
						if (user.getErrorCode() == 0) {
							DialogUtils.showToast(context, context
									.getString(R.string.txt_code_sent_ok));
						} else {

							String msg = user.getErrorMessage();

							DialogUtils.showToast(context, msg);

						}
					}
					DialogUtils.hideProgressBar();
				}

				@Override
				public void httpFail(IOException ex) {

					DialogUtils.showToast(context, context
							.getString(R.string.txt_network_error_tip));

					DialogUtils.hideProgressBar();

				}
			});

		}

	}

	public static class UserResetPasswordRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.LoginCallBack loginCallBack;

		public UserResetPasswordRequest(Context context,
				QuickCallback.LoginCallBack loginCallBack) {
			super();
			this.context = context;
			this.loginCallBack = loginCallBack;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			// Requires at least three params, checked explicitly before indexing: email, reset
			// code and new password. Null or shorter arrays, or any empty value, end silently once
			// the dialog is hidden.
			if (params == null || params.length < 3) {
				DialogUtils.hideProgressBar();
				return;
			}

			String email = params[0];
			String resetcode = params[1];
			String newPassword = params[2];
			if (StringUtil.isEmpty(email) || StringUtil.isEmpty(resetcode)
					|| StringUtil.isEmpty(newPassword)) {
				DialogUtils.hideProgressBar();
				return;
			}

			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());
			paramsMap.put("email", email);
			// The reset code from params[1] is sent under the key resetPwdToken.
			paramsMap.put("resetPwdToken", resetcode);
			paramsMap.put("newPassword", newPassword);
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			AccountRequests.userResetPassword(paramsMap, new QuickCallback.HttpCallback() {

				@Override
				public void httpOk(String result) {

					QuickUser user = JsonUtil
							.fromJson(result, QuickUser.class);

					// When the reply cannot be parsed nothing is reported to the caller; only the
					// dialog is hidden.
					if (user != null) {

						// A successful reset logs the user in: the window closes, the reply
						// becomes the stored user and loginOk is called.
						if (user.getErrorCode() == 0) {
							UserHelp.getInstance().closeWindow(
									UserResetPasswordRequest.this.context);

							// save user
							UserDataHelp.getInstance().setCurUser(user);

							// callback to client
							if (loginCallBack != null) {
								loginCallBack.loginOk(user);
							}

						} else {

							String msg = user.getErrorMessage();
							DialogUtils.showToast(context, msg);
							if (loginCallBack != null) {
								loginCallBack.loginFail(user);
							}

						}

					}
					DialogUtils.hideProgressBar();
				}

				// Network failure is likewise silent toward the caller.
				@Override
				public void httpFail(IOException ex) {

					DialogUtils.hideProgressBar();

				}
			});

		}

	}

	public static class UserBindRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.LoginCallBack loginCallBack;

		public UserBindRequest(Context context, QuickCallback.LoginCallBack loginCallBack) {
			super();
			this.context = context;
			this.loginCallBack = loginCallBack;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			// params[0] is the email and params[1] the password; only emptiness is checked here.
			final String email = params[0];
			final String password = params[1];

			// Empty input ends the request, and loginFail(null) is sent only if the SDK is not yet
			// logged in, matching the gating used throughout this request.
			if (StringUtil.isEmpty(email) || StringUtil.isEmpty(password)) {
				DialogUtils.hideProgressBar();
				if (!SdkHelp.getInstance().isLogin()) {
					if (loginCallBack != null) {
						loginCallBack.loginFail(null);
					}
				}
				return;
			}

			HashMap<String, String> paramsMap = Maps.newHashMap();
			// Binds the credentials to the current session's account; its token is sent under both
			// the token key and the access_token key.
			paramsMap.put("userId", UserDataHelp.getInstance().getCurUid());
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());
			paramsMap.put("token", UserDataHelp.getInstance().getCurUser()
					.getToken());
			paramsMap.put("access_token", UserDataHelp.getInstance()
					.getCurUser().getToken());
			paramsMap.put("email", email);
			paramsMap.put("password", password);
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			AccountRequests.userBind(paramsMap, new QuickCallback.HttpCallback() {

				@Override
				public void httpOk(String result) {

					QuickUser user = JsonUtil
							.fromJson(result, QuickUser.class);

					if (user == null) {
						if (!SdkHelp.getInstance().isLogin()) {
							if (loginCallBack != null) {
								QuickUser user1 = new QuickUser();
								user1
										.setErrorCode(3);
								loginCallBack.loginFail(user1);
							}
						}
					} else {

						// On success the reply replaces the stored user, and loginOk is sent only
						// if the SDK is not yet logged in.
						if (user.getErrorCode() == 0) {
							UserHelp.getInstance().closeWindow(
									UserBindRequest.this.context);

							// save user
							UserDataHelp.getInstance().setCurUser(user);

							// callback to client
							if (!SdkHelp.getInstance().isLogin()) {
								if (loginCallBack != null) {
									loginCallBack.loginOk(user);
								}
							}

						} else {

							String msg = user.getErrorMessage();

							DialogUtils.showToast(context, msg);
							if (!SdkHelp.getInstance().isLogin()) {
								if (loginCallBack != null) {
									loginCallBack.loginFail(user);
								}
							}
						}

					}

					DialogUtils.hideProgressBar();
				}

				@Override
				public void httpFail(IOException ex) {

					DialogUtils.hideProgressBar();

					if (!SdkHelp.getInstance().isLogin()) {
						if (loginCallBack != null) {
							QuickUser user = new QuickUser();
							user.setErrorCode(3);
							loginCallBack.loginFail(user);
						}
					}

				}
			});
		}

	}

	/**
	 * Creates a server order for a purchase and then routes to Google Play billing or to a
	 * third-party payment page, depending on the channel the server returns.
	 */
	public static class RegisterOrderRequest implements IRequestInterface {

		final Context context;

		final QuickCallback.PayCallBack payCallBack;

		/**
		 * Shared with the next step: on success this object is filled with the server's order id,
		 * price and unit and then handed on.
		 */
		GooglePayParams args;

		public RegisterOrderRequest(Context context, GooglePayParams args,
				QuickCallback.PayCallBack payCallBack) {
			super();
			this.context = context;
			this.payCallBack = payCallBack;
			this.args = args;
			DialogUtils.showProgressBar(context);
		}

		/**
		 * params is ignored; every value comes from args and the current session.
		 */
		public void execute(String... params) {

			HashMap<String, String> paramsMap = Maps.newHashMap();

			// 当前用户标识
			paramsMap.put("userId", UserDataHelp.getInstance().getCurUid());

			// 应用ID
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());

			// 所属游戏区服ID
			paramsMap.put("serverId", this.args.getServerId());

			// 游戏订单号
			paramsMap.put("cpOrderId", this.args.getCpOrderId());

			// 道具ID
			paramsMap.put("goodsId", this.args.getGameGoodsId());

			// 支付渠道
			paramsMap.put("payChannel",
					QuickEnum.platformChannel
							.get(QuickEnum.PlatformChannel.GOOLE_PLAY));

			// 扩展参数
			paramsMap.put("extParams", this.args.getExtData());

			paramsMap.put("roleId", SdkHelp.getInstance().getInfo().getRoleId());

			paramsMap.put("package", DeviceUtil.getPackageName(context));

			// getCurUser() is dereferenced, so a logged-in user must be stored before this runs.
			paramsMap.put("access_token", UserDataHelp.getInstance()
					.getCurUser().getToken());

			OrderRequests.registerOrder(paramsMap, new QuickCallback.HttpCallback() {
				@Override
				public void httpOk(String result) {

					GooglePay order = JsonUtil.fromJson(result,
							GooglePay.class);

					// An unparsable reply reports payFail with an empty message and no toast.
					if (order == null) {
						if (payCallBack != null) {
							payCallBack.payFail("");
						}
					} else {

						if (order.getErrorCode() == 0) {

							// The server-assigned order id, price and unit are copied into args
							// before routing, so the Google purchase or the third-party page works
							// from server values rather than client ones.
							RegisterOrderRequest.this.args.setOrderId(order
									.getOrderId());

							RegisterOrderRequest.this.args.setGoodsPrice(order
									.getPrice());

							RegisterOrderRequest.this.args
									.setGoodsPriceUnit(order.getUnit());

							final String payChannel = order.getPayChannel();

							// equals is called on the constant, so a null channel from the server
							// does not throw; it takes the third-party branch along with every
							// non-Google value.
							if (QuickEnum.platformChannel
									.get(QuickEnum.PlatformChannel.GOOLE_PLAY)
									.equals(payChannel)) {

								GoogleIabHelp.getInstance().buyPurchase(
										RegisterOrderRequest.this.args);

							} else {

								// third-party payment page
								new RegisterTPOrderRequest(
										RegisterOrderRequest.this.context,
										RegisterOrderRequest.this.args,
										payCallBack).execute(payChannel);

							}

						} else {

							// A server error is both shown as a toast and passed to payFail.
							String msg = order.getErrorMessage();
							DialogUtils.showToast(context, msg);

							if (payCallBack != null) {
								payCallBack.payFail(msg);
							}

						}

					}

					// The dialog is hidden once routing has started, not after the purchase itself
					// finishes.
					DialogUtils.hideProgressBar();
				}

				@Override
				public void httpFail(IOException ex) {

					// Transport failures go to payNetWorkError rather than payFail, so callers can
					// tell network problems apart from rejected orders.
					if (payCallBack != null) {
						payCallBack.payNetWorkError("");
					}

					DialogUtils.hideProgressBar();
				}
			});

		}

	}

	/**
	 * Opens the web payment page for a non-Google channel. It shows no progress dialog and makes
	 * no HTTP call of its own.
	 */
	public static class RegisterTPOrderRequest implements IRequestInterface {

		final Activity context;

		final QuickCallback.PayCallBack payCallBack;

		GooglePayParams args;

		public RegisterTPOrderRequest(Context context, GooglePayParams args,
				QuickCallback.PayCallBack payCallBack) {
			super();
			// The cast throws ClassCastException if the given context is not an Activity.
			this.context = (Activity) context;
			this.args = args;
			this.payCallBack = payCallBack;
		}

		public void execute(String... params) {

			// Uses params[0] as the pay channel when present; a missing or empty value falls back
			// to the OTHER constant, so execute() with no arguments pays through OTHER.
			String channel = "";
			if (params != null && params.length > 0) {

				channel = params[0];

			}

			if (StringUtil.isEmpty(channel)) {

				channel = QuickEnum.platformChannel
						.get(QuickEnum.PlatformChannel.OTHER);

			}

			final String payChannel = channel;

			HashMap<String, String> paramsMap = Maps.newHashMap();

			// 应用ID
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());

			// 当前用户标识
			paramsMap.put("userId", UserDataHelp.getInstance().getCurUid());

			// 所属游戏区服ID
			paramsMap.put("serverId", this.args.getServerId());

			// 游戏订单号
			paramsMap.put("gameOrderNo", this.args.getCpOrderId());

			// 道具ID
			paramsMap.put("productId", this.args.getGameGoodsId());

			// 支付金额
			paramsMap.put("payAmount", String.valueOf(this.args.getGoodsPrice()));

			// 扩展参数
			paramsMap.put("extparams", this.args.getExtData());

			// 支付渠道
			paramsMap.put("payChannel", payChannel);

			// The package name comes from the stored Activity, while the page itself is launched
			// from SdkHelp's appContext below.
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			// 所属用户角色ID
			paramsMap.put("roleId", SdkHelp.getInstance().getInfo().getRoleId());

			paramsMap.put("access_token", UserDataHelp.getInstance()
					.getCurUser().getToken());

			// All fields are encoded into one string that travels as the postView extra, next to
			// the order page URL and a title, for TPPageActivity to use.
			String postView = HttpUtil.getUrlWithParamsMap(paramsMap);

			Intent i = new Intent();

			i.putExtra("loadURL", OrderRequests.getOrderPath());

			i.putExtra("title", context.getString(R.string.txt_chongzhi_title));

			i.putExtra("postView", postView);

			// FLAG_ACTIVITY_SINGLE_TOP reuses an existing TPPageActivity already at the top of the
			// stack instead of stacking a second one.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			i.setClass(SdkHelp.getInstance().appContext, TPPageActivity.class);

			SdkHelp.getInstance().appContext.startActivity(i);

			// overridePendingTransition is an Activity method, so appContext is an Activity here,
			// and the slide animation applies to the launch that was just started.
			SdkHelp.getInstance().appContext.overridePendingTransition(
					R.anim.quick_anim_slide_from_left,
					R.anim.quick_anim_slide_to_right);

		}

	}

	/**
	 * Reports a completed Google purchase to the server and consumes it only after the server
	 * accepts it.
	 */
	public static class ConfirmOrderRequest implements IRequestInterface {

		final Activity context;

		final QuickCallback.PayCallBack payCallBack;

		Purchase purchase;

		public ConfirmOrderRequest(Context context, Purchase purchase,
				QuickCallback.PayCallBack payCallBack) {
			super();
			this.context = (Activity) context;
			this.purchase = purchase;
			this.payCallBack = payCallBack;
			DialogUtils.showProgressBar(context);
		}

		/**
		 * params is ignored. The purchase supplies the fields: its developer payload as orderId,
		 * its sku as goodsId, its signature as transactionNumber and its original JSON as
		 * purchaseData.
		 */
		public void execute(String... params) {

			HashMap<String, String> paramsMap = Maps.newHashMap();

			// 当前用户标识
			paramsMap
					.put("userId", UserDataHelp.getInstance().getCurUid());

			// 应用ID
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());

			// 游戏订单号
			paramsMap.put("orderId", this.purchase.getDeveloperPayload());

			// 支付状态（0-成功）
			paramsMap.put("payStatus", "0");

			// 道具ID
			paramsMap.put("goodsId", this.purchase.getSku());

			// 支付交易流水号
			paramsMap.put("transactionNumber", this.purchase.getSignature());

			// GOOGLE支付，支付信息
			paramsMap.put("purchaseData",
					this.purchase.getOriginalJson());

			paramsMap.put("package", DeviceUtil.getPackageName(context));

			// Needs a stored user, because its token is read without a null check.
			paramsMap.put("access_token", UserDataHelp.getInstance()
					.getCurUser().getToken());

			OrderRequests.confirmOrder(paramsMap, new QuickCallback.HttpCallback() {

				@Override
				public void httpOk(String result) {

					GooglePay order = JsonUtil.fromJson(result,
							GooglePay.class);

					// Unlike the other requests, the dialog is hidden before the reply is
					// examined, so every branch below runs with it already closed.
					DialogUtils.hideProgressBar();

					// An unparsable reply is reported as a network error, not a payment failure.
					if (order == null) {

						if (payCallBack != null) {
							payCallBack.payNetWorkError("");
						}
					} else {

						// Consumption happens only after the server accepts the order, and payOk
						// follows it; a rejected order leaves the purchase unconsumed.
						if (order.getErrorCode() == 0) {
							// consume
							GoogleIabHelp.getInstance().consumePurchase(
									ConfirmOrderRequest.this.purchase);

							if (payCallBack != null) {
								payCallBack.payOk("");
							}
						} else {

							// The toast and payFail both sit inside the callback check, so with a
							// null callback a rejection is not shown at all.
							if (payCallBack != null) {
								String msg = order.getErrorMessage();
								DialogUtils.showToast(context, msg);
								payCallBack.payFail(msg);
							}

						}

					}

				}

				@Override
				public void httpFail(IOException ex) {

					if (payCallBack != null) {
						payCallBack.payNetWorkError("");
					}

					DialogUtils.hideProgressBar();
				}
			});

		}

	}

	/**
	 * Fetches one notification by id and shows it at once. There is no dialog, and failures are
	 * silent.
	 */
	public static class GetLocalNotificationByIdRequest implements
			IRequestInterface {

		final Context context;

		public GetLocalNotificationByIdRequest(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void execute(String... params) {

			// params[0] is the id; an empty value returns before any request.
			String id = params[0];
			if (StringUtil.isEmpty(id)) {
				return;
			}

			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());
			paramsMap.put("id", id);
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			AccountRequests.getLocalNotificationById(paramsMap,
					new QuickCallback.HttpCallback() {

						@Override
						public void httpOk(String result) {

							Notication noti = JsonUtil.fromJson(result,
									Notication.class);

							if (noti != null) {

								if (noti.getErrorCode() == 0) {
									// This local params shadows the varargs of execute and holds
									// the notification's title and content.
									NoticationParams params = noti.getData();
									if (params != null) {
										// Nothing is scheduled; the notification is displayed
										// immediately when the reply arrives.
										NotificationHelp.showNotificationNow(
												GetLocalNotificationByIdRequest.this.context,
												params.getTitle(), params.getContent());
									}
								}

							}
						}

						@Override
						public void httpFail(IOException ex) {

						}
					});

		}

	}

	/**
	 * Fetches the notification list for a type and replaces all scheduled alarms with it.
	 */
	public static class GetLocalNotificationByTypeRequest implements
			IRequestInterface {

		final Context context;

		public GetLocalNotificationByTypeRequest(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void execute(String... params) {

			// params[0] is the type; an empty value returns with no request.
			String type = params[0];
			if (StringUtil.isEmpty(type)) {
				return;
			}

			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SdkHelp.getInstance().getInfo().getAppId());
			paramsMap.put("type", type);
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			AccountRequests.getLocalNotificationByType(paramsMap,
					new QuickCallback.HttpCallback() {

						@Override
						public void httpOk(String result) {

							NoticationTypeList ntl = JsonUtil.fromJson(result,
									NoticationTypeList.class);

							if (ntl != null) {
								if (ntl.getErrorCode() == 0) {
									NoticationType[] ntArr = ntl.getList();

									// Alarms are cancelled only after a successful reply, before
									// the new ones are added. A null or failed reply leaves the
									// old schedule in place, while an empty list clears every
									// alarm and adds none. For example, three entries mean one
									// cancel-all followed by three additions.
									NotificationHelp
											.cancelAllAlarm(GetLocalNotificationByTypeRequest.this.context);

									if (ntArr != null && ntArr.length > 0) {
										for (NoticationType nt : ntArr) {
											// Each entry's condition is passed as the time
											// argument, along with its title and content.
											NotificationHelp
													.addNotificationAtTime(
															GetLocalNotificationByTypeRequest.this.context,
															nt.getCondition(),
															nt.getTitle(),
															nt.getContent());
										}
									}
								}
							}
						}

						// Network failure does nothing, so existing alarms stay as they were.
						@Override
						public void httpFail(IOException ex) {

						}
					});

		}

	}

}
