/*
 * Holds a record with nome, descricao, a Boolean estado and pontosNeces, read through getters and
 * set only by the four-argument constructor.
 */
package ihc.ihc_app.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties

public class Escala {
    private String nome;
    private String descricao;
    private Boolean estado;
    private Long pontosNeces;

    /**
     * These have no getter or constructor parameter, so they stay null after either constructor.
     */
    private Long timestamp_start;
    private Long timestamp_end;
    public Escala() { }
    public Escala(String nome,String descricao,Boolean estado,Long pontosNeces){
        this.nome=nome;
        this.descricao=descricao;
        this.estado=estado;
        this.pontosNeces=pontosNeces;
    }

    public String getNome(){
        return nome;
    }

    public String getDescricao() { return descricao; }

    public Boolean getEstado(){ return estado; }

    public Long getPontosNeces(){ return pontosNeces; }
}
