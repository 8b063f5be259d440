/*
 * Holds a topic's id, nome and checked flag, each with a getter and a setter. The two-argument
 * constructor starts the topic unchecked, and firebaseUID is public and set by no method here.
 */
package ihc.ihc_app.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Topico {
    private Integer id;
    private String nome;
    private boolean checked;

    public String firebaseUID;

    public Topico(){ }

    public Topico(Integer id, String nome){
        this.id=id;
        this.nome=nome;
        this.checked=false;
    }

    public Integer getId(){
        return id;
    }

    public String getNome(){
        return nome;
    }

    public boolean getChecked(){
        return checked;
    }

    public void setId(Integer i){ this.id=i; }

    public void setNome(String n){ this.nome=n; }

    public void setChecked(boolean b){ this.checked=b; }

}
