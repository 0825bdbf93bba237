/*
 * The login states the app can be in, including logout.
 */
package br.com.cyrorel.triunfoconcepa.enums;

public enum LoginEnum {
    LOGADO,
    NAO_LOGADO,
    PRIMEIRA_VEZ_FACEBOOK,
    CONCLUIR_CADASTRO,
    LOGOUT
}
