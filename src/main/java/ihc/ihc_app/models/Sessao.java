/*
 * Models a conference session built from a Firebase DataSnapshot. setup takes the snapshot key as
 * UID and passes each child key and value to addInfo, which parses text, numbers and the topic and
 * work maps into fields. Static helpers format epoch-second timestamps as HH:mm or dd/MM in the
 * America/Sao_Paulo zone, return the start of today in seconds, and map a session type to a hex
 * title-bar colour. The liked, disliked, coautoria and starred flags are public and are set by no
 * method here.
 */
package ihc.ihc_app.models;

import android.text.format.DateFormat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@IgnoreExtraProperties
public class Sessao {
    public String UID;
    private String nome;
    private String sala;
    private String descricao;
    private String tipo;
    public boolean liked;
    public boolean disliked;
    public boolean coautoria;
    public boolean starred;
    private Integer capacidade;
    /**
     * Keys are strings. addInfo converts a list value into a map keyed by index text.
     */
    private Map<String, Object> topicos_interesse = new HashMap<>();
    private Map<String, Object> trabalhos = new HashMap<>();
    /**
     * getTime and getDate take seconds and multiply by 1000, so values passed from these fields
     * must be epoch seconds.
     */
    private Long timestamp_start;
    private Long timestamp_end;
    public Sessao() {}

    public Sessao(String nome, String tipo, String sala, String descricao, Integer capacidade, Long timestamp_start, Long timestamp_end, Map<String, Object> topicos_interesse, Map<String, Object> trabalhos) {
        this.nome=nome;
        this.sala=sala;
        this.tipo=tipo;
        this.descricao=descricao;
        this.capacidade=capacidade;
        this.timestamp_start=timestamp_start;
        this.timestamp_end=timestamp_end;
        this.topicos_interesse = topicos_interesse;
        this.trabalhos = trabalhos;
    }

    public static String getTime(long time)
    {
        // The zone and locale are fixed, so the text comes out the same on any device.
        TimeZone zone = TimeZone.getTimeZone("America/Sao_Paulo");
        Locale locale = new Locale("pt","BR");
        Calendar cal = Calendar.getInstance(zone,locale);
        // Converts seconds to milliseconds, e.g. 1,500 becomes 1,500,000.
        cal.setTimeInMillis(time*1000);
        return DateFormat.format("HH:mm", cal).toString();
    }

    public static String getDate(long time)
    {
        TimeZone zone = TimeZone.getTimeZone("America/Sao_Paulo");
        Locale locale = new Locale("pt","BR");
        Calendar cal = Calendar.getInstance(zone,locale);
        cal.setTimeInMillis(time*1000);
        // dd/MM gives day and month only, e.g. 05/11; the year is dropped.
        return DateFormat.format("dd/MM", cal).toString();
    }

    public static Long whatDayIsToday()
    {
        TimeZone zone = TimeZone.getTimeZone("America/Sao_Paulo");
        Locale locale = new Locale("pt","BR");
        Calendar calendar = Calendar.getInstance(zone,locale);
        // Clearing every field from millisecond up to hour gives local midnight of the current São
        // Paulo day.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        // Divided by 1000 to give seconds, the same unit getTime and getDate expect.
        return calendar.getTimeInMillis()/1000;
    }

    /**
     * Needs an exact, case-sensitive match on the type text. Any unlisted or differently spelled
     * type falls to the default, which shares the Sessão Técnica colour. A null type throws
     * NullPointerException from the string switch.
     */
    public static String getTitleBarColor(String type)
    {
        String color;
        switch(type)
        {
            case "Sessão de Grandes Desafios":
                color="#623F8F";
                break;
            case "Sessão Técnica":
                color="#E50553";
                break;
            case "Keynote":
                color="#F1B252";
                break;
            case "Posters e Demos":
                color="#A6CD6E";
                break;
            case "Master Class":
                color="#249C5D";
                break;
            case "Competição de Design":
                color="#66CDE4";
                break;
            case "Workshop de Ensino":
                color="#D3915D";
                break;
            case "Workshop Teses e Dissertações":
                color="#BB51B7";
                break;
            case "Painel dos Grupos de Pesquisa":
                color="#864D36";
                break;
            case "Workshop":
                color="#FF69B4";
                break;
            case "Minicurso":
                color="#708090";
                break;
            default:
                color="#E50553";
                break;
        }
        return color;
    }


    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }

    public String getSala() {
        return sala;
    }

    public String getDescricao() {
        return descricao;
    }

    public Integer getCapacidade() {
        return capacidade;
    }

    public Map<String,Object> getTrabalhos() {
        return trabalhos;
    }

    public Long getTimestamp_start() {
        return timestamp_start;
    }

    public Long getTimestamp_end() {
        return timestamp_end;
    }

    /**
     * Routes one database child by key; unknown keys are ignored. Numbers are parsed from
     * toString, so a Long 120 and a string "120" both work, while non-numeric text throws
     * NumberFormatException. A null value throws on toString for every handled key except the two
     * map keys.
     */
    public void addInfo(String key,Object value){
        switch (key)
        {
            case "nome":
                this.nome=value.toString();
                break;
            case "tipo":
                this.tipo=value.toString();
                break;
            case "sala":
                this.sala=value.toString();
                break;
            case  "descricao":
                this.descricao=value.toString();
                break;
            case "capacidade":
                // Goes through the value's text, so Long 150 becomes Integer 150; a value outside
                // the int range throws NumberFormatException.
                this.capacidade=Integer.parseInt(value.toString());
                break;
            case "timestamp_start":
                this.timestamp_start=Long.parseLong(value.toString());
                break;
            case "timestamp_end":
                this.timestamp_end=Long.parseLong(value.toString());
                break;
            case "topicos_interesse":
                // A list is rebuilt as a map keyed by index text, skipping null slots, so [null,
                // "a", "b"] becomes {"1":"a","2":"b"}.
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
            case "trabalhos":
                // No list conversion is done here. A non-null value that is not a Map throws
                // ClassCastException.
                this.trabalhos = (Map<String, Object>) value;
                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * An integer key becomes its decimal text, which matches none of the named cases, so the entry
     * is ignored.
     */
    public void addInfo(Integer key, Object value)
    {
        addInfo(Integer.toString(key),value);
    }


    /**
     * Builds a fresh session from one snapshot: the key becomes UID, and each direct child goes to
     * addInfo in the order the snapshot yields them.
     */
    public static Sessao setup(DataSnapshot dataSnapshot){
        Sessao s = new Sessao();
        s.UID=dataSnapshot.getKey();
        for(DataSnapshot sessionData: dataSnapshot.getChildren()){
            s.addInfo(sessionData.getKey(),sessionData.getValue());
        }
        return s;
    }
}
