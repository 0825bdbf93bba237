/*
 * Profile screen that flips between a login form and the profile of the logged-in user. Logins
 * start here, by password or by Facebook, and finish in LoginService's login event listener. That
 * listener switches the view, fills name, city and email through checkData, closes the progress
 * dialog and reports errors. The requestAgreement flag makes the legal-notice dialog appear once
 * after a login started on this screen succeeds. Registration and data editing open
 * WebViewActivity for a result, a password reset runs in AsyncProgressTask, and each visit to the
 * screen builds or refreshes the road-section selectors.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.WebViewActivity;
import br.com.cyrorel.triunfoconcepa.data.Trecho;
import br.com.cyrorel.triunfoconcepa.data.User;
import br.com.cyrorel.triunfoconcepa.enums.LoginEnum;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.TrechoService;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;
import br.com.cyrorel.triunfoconcepa.services.api.CidadesRequest;
import br.com.cyrorel.triunfoconcepa.services.api.EsqueciSenhaRequest;
import br.com.cyrorel.triunfoconcepa.view.TrechoSelectorView;

import com.facebook.login.LoginManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerfilScreenView extends ScreenScreenView {
	/**
	 * Read permissions requested from Facebook when that login button is used.
	 */
	private Collection<String> permissions = Arrays.asList("public_profile",
			"email");
	private Context context;
	private LinearLayout trechoList;

	private LinearLayout profileView;
	private View loginView;
	private TextView nome;
	private TextView cidade;
	private TextView email;
	private EditText user;
	private EditText pass;
	private Button login;
	private Button loginFacebook;
	private Button cadastro;
	private Button sair;
	private Button meusDados;
	private ViewFlipper flipper;
	/**
	 * True from the moment this screen starts a login until the login event either shows the legal
	 * notice or reports a failure.
	 */
	private boolean requestAgreement;

	/**
	 * Request codes for startActivityForResult: New for registration, Edit for editing the current
	 * user's data.
	 */
	public static final int New = 23;
	public static final int Edit = 32;

	public PerfilScreenView(Context pcontext) {
		super(pcontext, R.layout.view_screen_perfil);
		context = pcontext;
		requestAgreement = false;

		flipper = (ViewFlipper) findViewById(R.id.v_s_perfil_flipper);
		trechoList = (LinearLayout) findViewById(R.id.st_v_profile_trechos);
		profileView = (LinearLayout) findViewById(R.id.st_v_profile_root);
		loginView = findViewById(R.id.st_v_login_root);
		login = (Button) findViewById(R.id.st_v_login_login);
		loginFacebook = (Button) findViewById(R.id.st_v_login_login_fb);
		cadastro = (Button) findViewById(R.id.st_v_login_cadastrar);
		sair = (Button) findViewById(R.id.st_v_profile_sair);
		meusDados = (Button) findViewById(R.id.st_v_profile_meus_dados);
		nome = (TextView) findViewById(R.id.st_v_profile_nome);
		cidade = (TextView) findViewById(R.id.st_v_profile_cidade);
		email = (TextView) findViewById(R.id.st_v_profile_email);
		user = (EditText) findViewById(R.id.st_v_login_user);
		pass = (EditText) findViewById(R.id.st_v_login_password);

		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check Login and Password not empty
				if (!user.getText().toString().trim().isEmpty()
						&& !pass.getText().toString().trim().isEmpty()) {

					// The user can't dismiss this dialog; finishProgressDialog in the login event
					// listener closes it.
					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);// set cancelable to
														// false
					progressDialog.setMessage("Validando login");// set message
					progressDialog.show(); // show progress dialog

					requestAgreement = true;
					// Sends the user name as typed and the password only in the hashed form from
					// hashNSalt. The result comes back through the login event listener below.
					LoginService.getInstance().requestLogin(
							user.getText().toString(),
							LoginService.hashNSalt(pass.getText().toString()));

					// Close the keyboard
					InputMethodManager imm = (InputMethodManager) MainActivity
							.getInstance().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pass.getWindowToken(),
							0);
				} else {
					// Notify as empty
					Toast.makeText(getContext(), "Informe o E-mail e Senha",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		sair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});

		meusDados.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.getInstance(),
						WebViewActivity.class);
				intent.putExtra("tipo", WebViewActivity.TIPO_URL.PERFIL.ordinal());
				// Sends the current user's id, or 0 when LoginService has no user.
				intent.putExtra(
						WebViewActivity.ID_TAG,
						LoginService.getInstance().getCurrentUser() != null ? LoginService
								.getInstance().getCurrentUser().getId() : 0);
				MainActivity.getInstance().startActivityForResult(intent, Edit);
			}
		});

		loginFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				user.setError(null);
				user.clearFocus();
				// Set before the Facebook flow starts, so a successful Facebook login also
				// triggers the legal notice.
				requestAgreement = true;
				LoginManager.getInstance().logInWithReadPermissions(
						MainActivity.getInstance(), permissions);
			}

		});

		cadastro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.getInstance(),
						WebViewActivity.class);
				intent.putExtra("tipo", WebViewActivity.TIPO_URL.PERFIL.ordinal());
				MainActivity.getInstance().startActivityForResult(intent, New);
			}
		});

		findViewById(R.id.st_v_login_esquecei_senha).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The task checks the typed e-mail itself; a blank one only shows an
						// alert.
						new AsyncProgressTask(user.getText().toString())
								.execute();

					}
				});

		setListener(new VisibleListener() {

			@Override
			public boolean nowVisible() {
				// Picks the side of the flipper from the current login state each time the screen
				// appears.
				goToView(LoginService.getInstance().isLoggedIn() ? profileView
						: loginView);
				checkData();
				// The selector rows are built once; later visits only refresh them.
				if (trechoList.getChildCount() == 0) {
					ArrayList<Trecho> trechos = TrechoService.getInstance()
							.getListaDeTrechos();
					if (trechos != null) {
						// Pairs each section with the next one when both have the same direction.
						// Directions A,A,B,B give pairs (1,2) and (3,4) but not (2,3). Stopping at
						// size-1 keeps i+1 in range, and an empty list adds nothing.
						for (int i = 0; i < trechos.size() - 1; i++) {
							Trecho t1 = trechos.get(i);
							Trecho t2 = trechos.get(i + 1);
							if (t1.getSentido() == t2.getSentido()) {
								trechoList.addView(new TrechoSelectorView(
										context, t1, t2));
							}
						}
					}
				} else {
					for (int x = 0; x < trechoList.getChildCount(); x++) {
						TrechoSelectorView y = (TrechoSelectorView) trechoList
								.getChildAt(x);
						y.refresh();
					}
				}
				return true;
			}

		});

		LoginService.getInstance().addLoginEventListener(new LoginService.LoginListener() {

			@Override
			public void loginEvent(LoginEnum loginEnum, boolean notify) {
				// The login state is read from the service, not inferred from loginEnum.
				boolean loggedIn = LoginService.getInstance().isLoggedIn();
				// Shows the legal notice only after a successful login that this screen started.
				// Clearing the flag first limits it to one display.
				if (requestAgreement && loggedIn) {
					requestAgreement = false;

					TextView message = new TextView(context);
					SpannableString s = new SpannableString(
							context.getText(R.string.isul_string_termsofservice));
					message.setText(s);
					message.setMovementMethod(LinkMovementMethod.getInstance());
					message.setTextColor(getContext().getResources().getColor(
							R.color.white));
					message.setPadding(30, 0, 30, 0);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setMessage("Avisos Legais");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setView(message);
					builder.setPositiveButton("OK", null);
					builder.setNegativeButton("Ver Termos",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://www.concessionaria.example//app/privacy.txt"));
									MainActivity.getInstance().startActivity(
											browserIntent);
								}
							});
					dialog = builder.create();
					dialog.show();
				}
				goToView(loggedIn ? profileView : loginView);
				checkData();

				// Closes the dialog opened by the login button; the Facebook path doesn't open
				// one.
				finishProgressDialog();
				if (loginEnum != null) {
					switch (loginEnum) {
					// Both results share one branch: the error alert appears only when the user is
					// still logged out and the event asks to notify.
					case LOGADO:
					case NAO_LOGADO:
						// A failed attempt ends the login started here.
						if (!loggedIn)
							requestAgreement = false;
						if (!loggedIn && notify)
							alert("Usuário ou senha inválidos", "Erro");
						break;
					// This alert is shown whatever the login state.
					case CONCLUIR_CADASTRO:
						alert("Você pode concluir seu cadastro clicando em Meus Dados", "Aviso");
						break;

					}
				} else {
					// A null result counts as a failure: the pending notice is dropped and, if
					// notify is set, a generic error is shown.
					requestAgreement = false;
					if (notify)
						alert("Não foi possível realizar o login\nTente novamente",
								"Erro");
				}
			}
		});
	}

	/**
	 * Fills the profile fields from the current user, or clears all of them when there is no user.
	 */
	private void checkData() {
		User cur = LoginService.getInstance().getCurrentUser();
		if (cur != null) {
			nome.setText(cur.getNome());
			try {
				JSONArray cities = new CidadesRequest()
						.executeArray();
				for (int x = 0; x < cities.length(); x++) {
					JSONObject city = cities.getJSONObject(x);
					// The city id comes from the static User.getCityId(), not from cur. When no
					// entry matches, or the request fails, the previous city text stays, and the
					// e-mail is still set.
					if (city.getInt("ID") == User.getCityId()) {
						cidade.setText(city.getString("Nome"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			email.setText(cur.getEmail());
		} else {
			nome.setText("");
			cidade.setText("");
			email.setText("");
		}
	}

	/**
	 * Ends both the Facebook session and the LoginService session and clears the typed
	 * credentials. The flipper isn't switched here.
	 */
	public void logout() {
		LoginManager.getInstance().logOut();
		user.setText("");
		pass.setText("");
		LoginService.getInstance().requestLogout();
		APIEngine.getInstance().kill(false);
	}

	public void alert(String message, String title) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(message).setTitle(title);
		builder.setPositiveButton("OK", null);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Steps forward until v is showing. v must be one of the flipper's children, or the loop never
	 * ends.
	 */
	private void goToView(View v) {
		while (flipper.getCurrentView() != v)
			flipper.showNext();
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_perfil;
	}

	@Override
	public String getName() {
		// The name depends on which side of the flipper is showing.
		return (flipper.getCurrentView() == profileView) ? "Perfil"
				: "PerfilLogin";
	}

	/**
	 * Sends a password-reset request for the e-mail typed in the login field.
	 */
	private class AsyncProgressTask extends AsyncTask<Void, Void, Boolean> {
		private String email = null;

		public AsyncProgressTask(String email) {
			// The e-mail is trimmed once here, so the blank checks in both phases agree.
			this.email = email.trim();
		}

		@Override
		protected void onPreExecute() {
			if (email != null && !email.isEmpty()) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);// set cancelable to false
				progressDialog.setMessage("Por favor aguarde");// set message
				progressDialog.show(); // show progress dialog
			} else {
				alert("Preencha seu e-mail.", "Erro");
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays null for a blank e-mail, so onPostExecute shows no toast.
			Boolean success = null;
			if (email != null && !email.isEmpty())
				try {

					EsqueciSenhaRequest req = new EsqueciSenhaRequest(email);
					JSONObject obj = req.executeRoot();

					if (obj != null) {
						// Any Cod other than 404 counts as success. A null root or an exception
						// counts as failure.
						if (obj.getInt("Cod") != HttpURLConnection.HTTP_NOT_FOUND) {
							success = true;
						} else {
							success = false;
						}
					} else {
						success = false;
					}

				} catch (Exception e) {
					e.printStackTrace();

					success = false;
				}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {

			// Runs even when onPreExecute opened no progress dialog.
			finishProgressDialog();

			if (isSuccess != null) {
				Toast.makeText(
						MainActivity.getInstance(),
						isSuccess ? R.string.isul_string_esqueci_senha_success
								: R.string.isul_string_esqueci_senha_error,
						Toast.LENGTH_LONG).show();
			}

		}
	}
}
