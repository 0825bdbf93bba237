/*
 * Contact form. On send, it hides the keyboard, reads the four fields on the UI thread and hands
 * the values to a background thread. That thread validates them, posts a ContatoRequest and reads
 * the Cod value from the response. The send button is disabled while a request runs and re-enabled
 * on failure; on success the fields are cleared and the button stays disabled. Every view change
 * and toast from the worker goes through runOnUiThread. When the screen becomes visible, name,
 * e-mail and phone are filled from the logged-in user, or the whole form is cleared when no user
 * is logged in.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.User;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.api.ContatoRequest;

import org.json.JSONObject;

public class ContatoScreenView extends ScreenScreenView {
	
	private Context innerContext;
	private TextView nome;
	private TextView email;
	private TextView telefone;
	private TextView msg;
	private Button enviar;

	public ContatoScreenView(Context context) {
		super(context, R.layout.view_screen_contato);
		
		this.innerContext = context;
		
		this.nome = (TextView) this.findViewById(R.id.v_s_contato_nome);
		this.email = (TextView) this.findViewById(R.id.v_s_contato_email);
		this.telefone = (TextView) this.findViewById(R.id.v_s_contato_telef);
		this.msg = (TextView) this.findViewById(R.id.v_s_contato_msg);
		this.enviar = (Button) this.findViewById(R.id.v_s_contato_enviar);

		this.enviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//esconder o teclado virtual para facilitar a vida do usuário
				InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ContatoScreenView.this.msg.getWindowToken(), 0);
				
				//a thread abaixo serve para fazer o request na API para enviar o contato, assim a UI não trava durante o request
				final String pnome = ContatoScreenView.this.nome.getText().toString();
				// The texts are copied into finals here on the UI thread, so the worker thread
				// only handles plain strings and never reads the views.
				final String pemail = ContatoScreenView.this.email.getText().toString();
				final String ptelef = ContatoScreenView.this.telefone.getText().toString();
				final String pmsg = ContatoScreenView.this.msg.getText().toString();
				
				new Thread(new Runnable() {

					@Override
					public void run() {
						
						//valida os dados
						//caso válidos, enviar o contato para a rota da api
						//caso retorne erro, mostrar mensagem de erro
						//se retornou código abaixo de 300, sucesso

						if (pnome.length() > 1 && pemail.length() > 5
								&& ptelef.length() > 0 && pmsg.length() > 5
								&& pemail.contains("@")) {
							try {
								((Activity) innerContext)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ContatoScreenView.this.enviar
														.setEnabled(false);
											}
										});

								final ContatoRequest cr = new ContatoRequest(pnome,
										ptelef, pemail, pmsg);
								

								// executeRoot runs on this worker thread. Any exception from it,
								// or a response without Cod, goes to the catch below.
								JSONObject root = cr.executeRoot();
								
								int cod = root.getInt("Cod");
								
								
								// Integer division: any Cod from 0 to 299 gives 0 and counts as
								// success, as does a negative value down to -299. For example,
								// 200/300 = 0 is success, while 400/300 = 1 is failure.
								if (cod / 300 == 0) {
									
									makeToast("Enviado com sucesso.");

									MainActivity
											.getInstance()
											.runOnUiThread(
													new Runnable() {
														@Override
														public void run() {

															ContatoScreenView.this.nome.setText("");
															ContatoScreenView.this.email.setText("");
															ContatoScreenView.this.telefone.setText("");
															ContatoScreenView.this.msg.setText("");

														}
													});
								} else {
									((Activity) innerContext)
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													ContatoScreenView.this.enviar
															.setEnabled(true);
												}
											});

									makeToast("Falha ao enviar seu contato.\nPor favor tente novamente mais tarde.");
								}

							} catch (Exception e) {

								e.printStackTrace();

								((Activity) innerContext)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ContatoScreenView.this.enviar
														.setEnabled(true);

											}
										});

								makeToast("Falha ao enviar seu contato.\nPor favor tente novamente mais tarde.");

							}
						}
						

					}
				}).start();

			}

		});

		this.setListener(new VisibleListener() {

			@Override
			public boolean nowVisible() {
				
				User user = LoginService.getInstance().getCurrentUser();
				
				if (user != null) {
					// The literal string "null" is treated like a missing value, so a field never
					// shows the word null.
					if (user.getNome() != null
							&& !user.getNome().equalsIgnoreCase("null"))
						ContatoScreenView.this.nome.setText(user.getNome());
					if (user.getEmail() != null
							&& !user.getEmail().equalsIgnoreCase("null"))
						ContatoScreenView.this.email.setText(user.getEmail());
					if (user.getTelefone() != null
							&& !user.getTelefone().equalsIgnoreCase("null"))
						ContatoScreenView.this.telefone.setText(user
								.getTelefone());
				} else {
					// With no user the message is cleared too, while with a user the message keeps
					// whatever was already typed.
					ContatoScreenView.this.nome.setText("");
					ContatoScreenView.this.email.setText("");
					ContatoScreenView.this.telefone.setText("");
					ContatoScreenView.this.msg.setText("");
				}
				
				return true;
			}
		});
		

		
		
	}
	
	/**
	 * Lets the worker thread show toasts. innerContext must be an Activity for this cast to
	 * succeed.
	 */
	private void makeToast(final String text) {
		((Activity) innerContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(innerContext, text, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_contato;
	}

	@Override
	public String getName() {
		return "Contato";
	}
	
}
