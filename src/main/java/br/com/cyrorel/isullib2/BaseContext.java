/*
 * Keeps the Context passed at construction so subclasses can reach Android services through
 * getContext.
 */
package br.com.cyrorel.isullib2;

import android.content.Context;

public abstract class BaseContext {
	private Context ctx;

	protected BaseContext(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * @return Contexto da aplicação.
	 */
	public Context getContext() {
		return ctx;
	}
}
