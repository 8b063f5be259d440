/*
 * Describes a challenge with nome, descricao, a point value and the minimum thresholds minDias,
 * minSessoes and minSessoesPontuais. The completed flag starts false unless the constructor is
 * given a value, and neither constructor sets UID.
 */
package ihc.ihc_app.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Desafio {
    public String nome;
    public String descricao;
    public Boolean completed=false;
    public String UID;
    public double pontos;
    public Integer minDias;
    public Integer minSessoes;
    public Integer minSessoesPontuais;

    public Desafio(){}

    public Desafio(String nome, String descricao, Boolean completed,double pontos,Integer minDias,Integer minSessoes,Integer minSessoesPontuais)
    {
        this.nome=nome;
        this.descricao=descricao;
        this.completed=completed;
        this.pontos=pontos;
        this.minDias=minDias;
        this.minSessoes=minSessoes;
        this.minSessoesPontuais=minSessoesPontuais;
    }
}
