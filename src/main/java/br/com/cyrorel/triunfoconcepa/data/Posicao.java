/*
 * An ActiveAndroid model stored in table tc_posicao. It keeps lat, lon and dh as text columns
 * through public fields written directly.
 */
package br.com.cyrorel.triunfoconcepa.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "tc_posicao")
public class Posicao extends Model {

    @Column(name = "lat")
    public String lat;

    @Column(name = "lon")
    public String lon;

    @Column(name = "dh")
    public String dh;


}
