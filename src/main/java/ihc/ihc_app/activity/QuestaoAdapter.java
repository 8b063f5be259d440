/*
 * Backs the questionnaire list with one Questao per question, whose value is 0 while unanswered
 * and 1, 2 or 3 for the three faces. setupQuestionario must run before the list is shown; it fills
 * 13 fixed question texts, numbered from 1. Tapping a face stores the value in that Questao and
 * redraws only that row's holder. getResults then reads the values back in list order.
 */
package ihc.ihc_app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ihc.ihc_app.R;
import ihc.ihc_app.models.Questao;

import java.util.ArrayList;
import java.util.List;

public class QuestaoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Public so the questionnaire fragment can read saved answers into it and validate it
     * directly.
     */
    public List<Questao> questionario = new ArrayList<>();
    private AdapterCallback mAdapterCallback;

    public QuestaoAdapter(Context context, AdapterCallback callback) {
        this.context = context;
        this.mAdapterCallback = callback;
    }

    @Override
    public int getCount() {
        return questionario.size();
    }

    @Override
    public Questao getItem(int i) {
        return questionario.get(i);
    }

    @Override
    public long getItemId(int i) {
        return questionario.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // q is captured by the click listeners; they are set again on every call because recycled
        // rows are reused for other questions.
        final Questao q = getItem(position);
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        final QuestaoViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.questionario_item, viewGroup, false);
            holder = new QuestaoViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (QuestaoViewHolder) view.getTag();
        }

        // Each face stores its value in the question and redraws this row directly, without
        // notifyDataSetChanged; the value stays in q, so the choice survives later redraws.
        holder.not_happy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                q.value = 1L;
                holder.updateUI(q);
            }
        });

        holder.neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                q.value = 2L;
                holder.updateUI(q);
            }
        });

        holder.happy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                q.value = 3L;
                holder.updateUI(q);
            }
        });

        // Draws the current answer after the listeners are set, for both new and recycled rows.
        holder.updateUI(q);

        return view;
    }

    /**
     * Index i of the result is question number i+1; unanswered questions give 0.
     */
    public List<Long> getResults() {
        List<Long> ret = new ArrayList<>();
        for(Questao q: questionario) {
            ret.add(q.value);
        }
        return ret;
    }

    /**
     * Clearing instead of appending means a second call still gives 13 questions, not 26, and
     * resets every answer to 0 because new Questao objects are made.
     */
    public void setupQuestionario() {
        if (questionario == null) {
            questionario = new ArrayList<>();
        } else {
            questionario.clear();
        }

        // The number inside each text is only display text; the number field is set separately by
        // addQuestion.
        addQuestion("1.  O aplicativo do IHC2017 me auxiliou a obter informações mais rapidamente sobre o evento");
        addQuestion("2. Eu explorei os recursos e funcionalidades do aplicativo");
        addQuestion("3. As funcionalidades do aplicativo do IHC2017 foram úteis");
        addQuestion("4. Os conteúdos estavam claros e organizados no aplicativo");
        addQuestion("5. As recomendações me auxiliaram de forma fácil a encontrar sessões para participar");
        addQuestion("6. As recomendações geradas corresponderam ao meu perfil de interesse");
        addQuestion("7. Ao interagir com o sistema (favoritar sessões e avaliar as recomendações) as novas recomeda" +
            "ções melhoraram");
        addQuestion("8. Considero importante a funcionalidade de recomendação em um aplicativo de evento");
        addQuestion("9. As recomendações me ajudaram a encontrar sessões que eu não tinha notado");
        addQuestion("10. Consegui entender facilmente o motivo pelo qual as recomendações foram geradas");
        addQuestion("11. Os desafios propostos estimularam minha participação no evento");
        addQuestion("12. Minhas conquistas ao final do evento refletiram a minha participação no IHC2017");
        addQuestion("13. A gamificação tornou o aplicativo mais divertido\n");
    }

    public void addQuestion(String text) {
        // number is the position plus one, so the first question added gets 1; every question
        // starts unanswered with 0.
        Questao q = new Questao(text, 0L);
        q.number = (long) (questionario.size()+1);
        questionario.add(q);
    }
}
