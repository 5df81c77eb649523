/*
 * Municipality record (province id, municipality id, name, language, code, regType) that
 * implements Android Parcelable so it can be passed inside a Parcel. writeToParcel flattens the
 * fields and the Parcel constructor, reached through CREATOR, rebuilds them in the same order. The
 * only difference between the two ordinary constructors is the regType they leave behind.
 */
package com.pelvito.core.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CityHallData implements Parcelable {
    private int idProvincia;
    private int idMunicipio;
    private String descMunicipio;
    private String idioma;
    private String codigo;
    private int regType;

    /**
     * The no-argument form marks regType as -1 and uses empty strings for the text fields.
     */
    public CityHallData() {
        idProvincia = 0;
        idMunicipio = 0;
        descMunicipio = "";
        idioma = "";
        codigo = "";
        regType = -1;
    }

    /**
     * Does not touch regType, so it keeps the Java default 0 rather than the -1 set by the
     * no-argument constructor; call setRegType afterwards if the value matters.
     */
    public CityHallData(int idProvincia,
                        int idMunicipio,
                        String descMunicipio,
                        String idioma,
                        String codigo) {
        this.idProvincia = idProvincia;
        this.idMunicipio = idMunicipio;
        this.descMunicipio = descMunicipio;
        this.idioma = idioma;
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescMunicipio() {
        return descMunicipio;
    }

    public int getIdMunicipio() {
        return idMunicipio;
    }

    public int getIdProvincia() {
        return idProvincia;
    }

    public String getIdioma() {
        return idioma;
    }

    public int getRegType() {
        return regType;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescMunicipio(String descMunicipio) {
        this.descMunicipio = descMunicipio;
    }

    public void setIdMunicipio(int idMunicipio) {
        this.idMunicipio = idMunicipio;
    }

    public void setIdProvincia(int idProvincia) {
        this.idProvincia = idProvincia;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, int, string, string, string, int) must match the read order in
        // CityHallData(Parcel) exactly; a new field has to be added at the same position in both
        // places.
        dest.writeInt(idProvincia);
        dest.writeInt(idMunicipio);
        dest.writeString(descMunicipio);
        dest.writeString(idioma);
        dest.writeString(codigo);
        dest.writeInt(regType);
    }

    /**
     * Reads the fields back in the order that writeToParcel wrote them; a mismatch would put
     * values into the wrong fields without raising any error.
     */
    public CityHallData(Parcel in){
        this.idProvincia = in.readInt();
        this.idMunicipio = in.readInt();
        this.descMunicipio = in.readString();
        this.idioma = in.readString();
        this.codigo = in.readString();
        this.regType = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays when it reads the class
     * from a Parcel.
     */
    public static final Parcelable.Creator<CityHallData> CREATOR = new Parcelable.Creator<CityHallData>() {
        @Override
        public CityHallData createFromParcel(Parcel in) {
            return new CityHallData(in);
        }

        @Override
        public CityHallData[] newArray(int size) {
            return new CityHallData[size];
        }
    };

    /**
     * Returns the same shared CREATOR instance.
     */
    public static Parcelable.Creator<CityHallData> getCREATOR() {
        return CREATOR;
    }
}
