/*
 * Builds a co-author field by field from Firebase DataSnapshot children and matches it against a
 * typed name. addInfo routes each child by its key into the name fields or, for "recomendados",
 * into the session-key list. checkName then joins nome and sobrenome on first use and compares the
 * result case-insensitively.
 */
package ihc.ihc_app.models;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@IgnoreExtraProperties
public class Coautor {
    public String nome;
    public String sobrenome;
    public String instituicao;
    /**
     * Only addInfo fills this list, and it appends every nested key, so duplicate keys are kept.
     */
    public List<String> sessoesCoautoria = new ArrayList<>();
    public String nomeCompleto;

    public Coautor()
    {

    }

    public Coautor(String nome, String sobrenome, String instituicao){
        this.nome=nome;
        this.sobrenome=sobrenome;
        this.instituicao=instituicao;
    }

    /**
     * Called once per child snapshot. String fields are read with getValue(String.class), and
     * unknown keys are ignored.
     */
    public void addInfo(DataSnapshot data)
    {
        switch (data.getKey())
        {
            case "nome":
                this.nome=data.getValue(String.class);
                break;
            case "sobrenome":
                this.sobrenome=data.getValue(String.class);
                break;
            case "instituicao":
                this.instituicao=data.getValue(String.class);
                break;
            case "recomendados":
                // Reads two levels deep: each grandchild key under recomendados is taken as a
                // session key, e.g. recomendados/a/s1 adds "s1".
                for(DataSnapshot c:data.getChildren()){
                    for(DataSnapshot sessao: c.getChildren()){
                        sessoesCoautoria.add(sessao.getKey());
                    }
                }
                break;
            default:
                // Do nothing
                break;
        }
    }

    public void joinName(){
        // A null part becomes the text "null", so nome "Ana" with no sobrenome gives "Ana null".
        this.nomeCompleto=nome+" "+sobrenome;
    }


    public Boolean checkName(String name){
        // The name is joined lazily, once; later changes to nome or sobrenome are not seen unless
        // joinName is called again.
        if(nomeCompleto==null){
            joinName();
        }
        Log.d("COAUT", "VERIFICANDO SE "+nomeCompleto.toUpperCase()+" é igual à "+name.toUpperCase()+". Resultado:"+Objects.equals(nomeCompleto.toUpperCase(),name.toUpperCase()));
        // Uppercasing both sides makes "ana silva" match "Ana Silva". name must not be null,
        // because the log line above calls toUpperCase on it.
        return Objects.equals(nomeCompleto.toUpperCase(),name.toUpperCase());
    }


}
