/*
 * Models an app user read from Firebase. getUser and setup both create an empty Usuario and pass
 * each child of the snapshot to addInfo, which stores the value in the field named by its key by
 * casting lists, maps, booleans and longs directly. The three counters arrive as Long and are
 * narrowed to Integer, and a topic list is turned into an index-keyed map. The short constructor
 * starts a new user with zero counters and both first-use flags true; the long one copies a full
 * set of values and sets temCoautor to false.
 */
package ihc.ihc_app.models;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class Usuario {

    public String nome;
    public String sobrenome;
    public String email;
    public String instituicao;
    public List<String> sessoes_coautoria = new ArrayList<>();
    public List<String> favoritos = new ArrayList<>();
    public List<String> escala = new ArrayList<>();
    public List<String> desafios=new ArrayList<>();
    public List<String> codigo=new ArrayList<>();
    public List<Long> questionario=new ArrayList<>();
    public List<String> recomendacoes_positivas=new ArrayList<>();
    public List<String> recomendacoes_negativas=new ArrayList<>();
    public Map<String, Object> topicos_interesse = new HashMap<>();
    public Map<Long,Object> recomendados=new HashMap<>();
    /**
     * Integer rather than int, so a missing or null value stays null instead of 0.
     */
    public Integer diasComparecidos;
    public Integer sessoesComparecidas;
    public Integer sessoesPontuaisComparecidas;
    /**
     * Primitive, so it stays 0 when the snapshot has no pontos child.
     */
    public long pontos;
    public Boolean insertTopics;
    public Boolean firstLogin;
    public Long lastDayUpdated;
    public Map<String, Object> t;
    public Boolean temCoautor;


    public Usuario(){ }

    /**
     * Counters start at 0 and insertTopics and firstLogin at true, while temCoautor,
     * lastDayUpdated and t stay null.
     */
    public Usuario(String nome, String sobrenome,String email,String instituicao){
        this.nome=nome;
        this.sobrenome=sobrenome;
        this.email=email;
        this.instituicao=instituicao;
        this.diasComparecidos=0;
        this.sessoesComparecidas=0;
        this.sessoesPontuaisComparecidas=0;
        this.pontos=0;
        this.insertTopics=true;
        this.firstLogin=true;
    }

    /**
     * Stores the given list and map references as passed. sessoes_coautoria, questionario, both
     * recomendacoes lists and recomendados keep their empty defaults.
     */
    public Usuario(String nome, String sobrenome, String email,String instituicao, List<String> favoritos, Map<String,Object> topicos_interesse, Boolean firstLogin,Boolean insertTopics,long pontos,List<String> escala,List<String> desafios,Integer diasComparecidos,Integer sessoesComparecidas,Integer sessoesPontuaisComparecidas,Map<String, Object> t,List<String> codigo,Long lastDayUpdated){
        this.nome=nome;
        this.sobrenome=sobrenome;
        this.email=email;
        this.instituicao=instituicao;
        this.favoritos = favoritos;
        this.topicos_interesse = topicos_interesse;
        this.pontos=pontos;
        this.escala=escala;
        this.desafios=desafios;
        this.diasComparecidos=diasComparecidos;
        this.sessoesComparecidas=sessoesComparecidas;
        this.sessoesPontuaisComparecidas=sessoesPontuaisComparecidas;
        this.lastDayUpdated=lastDayUpdated;
        this.t=t;
        this.temCoautor=false;
        this.codigo=codigo;
        this.insertTopics = insertTopics;
        this.firstLogin = firstLogin;
    }

    /**
     * Creates an empty user and fills it child by child through addInfo.
     */
    public static Usuario getUser(DataSnapshot userData){
        Usuario u = new Usuario();
        for(DataSnapshot row: userData.getChildren()){
            u.addInfo(row.getKey(),row.getValue());
        }
        return u;
    }

    /**
     * Casts assume Boolean for flags, Long for numbers, lists for arrays and maps for objects; a
     * mismatch, such as text under pontos, throws ClassCastException. A null value throws for the
     * four text keys and for pontos. Unknown keys are ignored.
     */
    public void addInfo(String key, Object value) {
        Integer iv;
        switch (key) {
            case "nome":
                this.nome = value.toString();
                break;
            case "sobrenome":
                this.sobrenome = value.toString();
                break;
            case "email":
                this.email = value.toString();
                break;
            case "instituicao":
                this.instituicao = value.toString();
                break;
            case "insertTopics":
                this.insertTopics=(Boolean) value;
                break;
            case "firstLogin":
                this.firstLogin=(Boolean) value;
                break;
            case "temCoautor":
                this.temCoautor = (Boolean) value;
                break;
            case "topicos_interesse":
                // A list becomes a map keyed by index text, skipping null slots, e.g. [null, "x"]
                // becomes {"1":"x"}. A map is kept as is, and any other type leaves the existing
                // map.
                if (value instanceof ArrayList) {
                    Map<String, Object> tmp = new HashMap<>();
                    ArrayList list = (ArrayList) value;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i)!=null){
                            tmp.put(Integer.toString(i), list.get(i));
                        }
                    }
                    this.topicos_interesse = tmp;
                } else if (value instanceof Map) {
                    this.topicos_interesse = (Map<String, Object>) value;
                }
                break;
            case "questionario":
                this.questionario=(ArrayList) value;
                break;
            case "sessoes_coautoria":
                this.sessoes_coautoria = (ArrayList) value;
                break;
            case "recomendacoes_positivas":
                this.recomendacoes_positivas=(ArrayList) value;
                break;
            case "recomendacoes_negativas":
                this.recomendacoes_negativas=(ArrayList) value;
                break;
            case "recomendados":
                this.recomendados=(Map) value;
                break;
            case "favoritos":
                this.favoritos = (List<String>) value;
                break;
            case "pontos":
                // The Long is unboxed into the primitive field, so a null value throws
                // NullPointerException.
                this.pontos=(Long) value;
                break;
            case "escala":
                this.escala=(List<String>) value;
                break;
            case "desafios":
                this.desafios=(List<String>) value;
                break;
            case "diasComparecidos":
                // Narrowed with intValue. A null value leaves the counter null instead of
                // throwing.
                Long v = (Long) value;
                iv=null;
                if(v!=null){
                    iv=v.intValue();
                }
                this.diasComparecidos=iv;
                break;
            case "sessoesComparecidas":
                // Reuses the v declared in the case above, because declarations inside a switch
                // share one scope.
                v = (Long) value;
                iv=null;
                if(v!=null){
                    iv=v.intValue();
                }
                this.sessoesComparecidas=iv;
                break;
            case "sessoesPontuaisComparecidas":
                v = (Long) value;
                iv=null;
                if(v!=null){
                    iv=v.intValue();
                }
                this.sessoesPontuaisComparecidas=iv;
                break;
            case "lastDayUpdated":
                this.lastDayUpdated = (Long) value;
                break;
            case "t":
                this.t = (Map<String, Object>) value;
                break;
            case "codigo":
                this.codigo=(List<String>) value;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * An integer key becomes its decimal text, which none of the named cases match, so the entry
     * is ignored.
     */
    public void addInfo(Integer key, Object value)
    {
        addInfo(Integer.toString(key),value);
    }

    /**
     * Performs the same steps as getUser, so either one builds a user from a snapshot.
     */
    public static Usuario setup(DataSnapshot snapshot){
        Usuario user = new Usuario();
        for(DataSnapshot info: snapshot.getChildren()){
            user.addInfo(info.getKey(),info.getValue());
        }
        return user;
    }

}
