/*
 * Holds an author's nome, instituicao, sigla and estado. The four-argument constructor sets them
 * and the getters read them; there are no setters, so code in this class never changes the values
 * after construction.
 */
package ihc.ihc_app.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Autor {

    private String nome;
    private String instituicao;
    private String sigla;
    private String estado;

    /**
     * No-argument constructor for the Firebase database mapper. It leaves every field null.
     */
    public Autor(){ }

    public Autor(String nome, String instituicao, String sigla, String estado){
        this.nome=nome;
        this.instituicao=instituicao;
        this.sigla=sigla;
        this.estado=estado;
    }


    public String getNome(){
        return nome;
    }

    public String getInstituicao(){
        return instituicao;
    }

    public String getSigla(){
        return sigla;
    }

    public String getEstado(){
        return estado;
    }

}
