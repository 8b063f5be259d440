/*
 * Stores question text, a value and a number that neither constructor sets; the public fields let
 * the Firebase mapper fill all three.
 */
package ihc.ihc_app.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Questao {
    public String text;
    public Long value;
    public Long number;
    public Questao()
    {

    }

    public Questao(String text,Long value)
    {
        this.text=text;
        this.value=value;
    }

}
