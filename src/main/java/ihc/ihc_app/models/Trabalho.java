/*
 * Holds a work's titulo, tipo and author list. The list starts empty, but the two-argument
 * constructor replaces it with the given reference, which may be null.
 */
package ihc.ihc_app.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class Trabalho {
    public List<String> autores=new ArrayList<>();
    public String titulo;
    public String tipo;
    public Trabalho(){

    }

    public Trabalho(String titulo,List<String> autores)
    {
        this.titulo=titulo;
        this.autores=autores;

    }
}
