/*
 * Holds one ranking row: a person's nome and sobrenome, their points and a position.
 */
package ihc.ihc_app.models;

public class Ranking {
    private String nome;
    private String sobrenome;
    private long pontos;
    /**
     * Integer, so it stays null until the constructor or setPosicao gives it a value; it is the
     * only field with a setter.
     */
    private Integer posicao;

    public Ranking(){ }

    public Ranking(String nome,String sobrenome,long pontos, Integer posicao){
        this.nome=nome;
        this.sobrenome=sobrenome;
        this.pontos=pontos;
        this.posicao=posicao;
    }

    public String getNome(){
        return nome;
    }

    public String getSobrenome(){
        return sobrenome;
    }

    public long getPontos(){
        return pontos;
    }

    public Integer getPosicao(){
        return posicao;
    }

    public void setPosicao(Integer p){ this.posicao=p; }
}
