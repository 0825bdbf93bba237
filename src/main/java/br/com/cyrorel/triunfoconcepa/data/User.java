/*
 * Holds account details parsed from a server reply, while the city ID is kept in shared
 * preferences instead of a field. The constructor reads the nested "Retorno" object and writes the
 * city ID through SharedPreferencesHelper, using MainActivity's instance as the context. getCityId
 * reads that value back, and kill calls the helper's removeAll.
 */
package br.com.cyrorel.triunfoconcepa.data;

import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private final String nome;

    private final String telefone;

    private final String email;

    private final int id;

    private final String cpf;

    private final boolean mobcash;

    private final String fuid;

    private static final String CityTag = "UserCity";
    private static final String PrefTag = "User";

    /**
     * Required keys throw JSONException when missing. CPFEx and MobCash are optional and give an
     * empty string and false. The city preference is written before "ID" is read, so a reply
     * lacking "ID" still overwrites the stored city.
     */
    public User(JSONObject ret) throws JSONException {
        JSONObject jsonObject = ret.getJSONObject("Retorno");
        this.nome = jsonObject.getString("Nome");
        this.email = jsonObject.getString("Email");
        this.telefone = jsonObject.getString("Telefone");
        this.cpf = jsonObject.optString("CPFEx");
        this.mobcash = jsonObject.optBoolean("MobCash", false);
        this.fuid = jsonObject.getString("FUID");
        SharedPreferencesHelper.setInt(MainActivity.getInstance(), CityTag,
                jsonObject.getJSONObject("Cidade").getInt("ID"));
        this.id = jsonObject.getInt("ID");
    }

    /**
     * A stored value of -1 is treated as unset and becomes 1, so callers always get a positive
     * default.
     */
    public static int getCityId() {
        int id = SharedPreferencesHelper.getInt(MainActivity.getInstance(), CityTag);
        if (id == -1) {
            id = 1;
        }
        return id;
    }

    public static String getPreftag() {
        return PrefTag;
    }

    public static String getCitytag() {
        return CityTag;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getFuid() {
        return fuid;
    }

    public String getNome() {
        return nome;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getCpf() {
        return cpf;
    }

    public boolean isMobcash() {
        return mobcash;
    }

    /**
     * Goes through the helper's removeAll. This object's own final fields are left as they are.
     */
    public void kill(){
        SharedPreferencesHelper.removeAll(MainActivity.getInstance());
    }
}
