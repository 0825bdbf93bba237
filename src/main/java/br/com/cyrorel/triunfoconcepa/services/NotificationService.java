/*
 * Holds the user's push-notification opt-in, saved in shared preferences, and reports it to the
 * server along with the device's registration id. setAtivo saves the flag, updates memory and then
 * re-registers. LoginService also calls register after a login and after a logout.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.widget.Toast;

import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.services.api.NotificacaoRegistroRequest;

public class NotificationService {
	public static final String AtivoTag = "Notification" + "ativo";
	private static final String PrefTag = "Notification";
	private boolean ativo = false;
	/**
	 * Created lazily and unsynchronized. The constructor needs MainActivity.getInstance() to be
	 * available.
	 */
	private static NotificationService instance = null;

	public static NotificationService getInstance() {
		if (instance == null)
			instance = new NotificationService();
		return instance;
	}

	private NotificationService() {
		ativo = SharedPreferencesHelper.getBool(MainActivity.getInstance(), AtivoTag);
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		SharedPreferencesHelper.setBool(MainActivity.getInstance(), AtivoTag, ativo);
		this.ativo = ativo;
		register();
	}

	public void register() {
		String registration = MainActivity.getInstance().getRegistrationId(MainActivity.getInstance());
		try {
			// Runs synchronously on the caller's thread. On failure the local flag is already
			// changed, but the server may still hold the old one.
			new NotificacaoRegistroRequest(ativo, registration).executeObject();
		} catch (Exception e) {
			Toast.makeText(MainActivity.getInstance(), "Serviço indisponível no momento.\nTente novamente mais tarde.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}
}
