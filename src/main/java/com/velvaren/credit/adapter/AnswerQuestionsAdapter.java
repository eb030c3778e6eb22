/*
 * Shows a survey as a list of rows, each holding one AnswerQuestionsVO question with five radio
 * options, and writes the chosen option back into that item's answerresult as "1" to "5", so the
 * answers live in the list the caller passed in. getView recycles rows through a ViewHolder kept
 * in the view's tag. On each bind it sets the text, restores the item's stored answer with the
 * listener detached, and then attaches a listener tied to the current item. getItem and getItemId
 * return null and 0 for every position, so rows are bound by index only.
 */
package com.velvaren.credit.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.bean.AnswerQuestionsVO;

import java.util.List;

/**
 * 类的介绍：问卷调查
 */
public class AnswerQuestionsAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Held by reference, not copied: the listener changes these same objects, which is how the
     * caller reads the answers back.
     */
    List<AnswerQuestionsVO> answerQuestionsvos;
    private final LayoutInflater mInflater;

    public AnswerQuestionsAdapter(Context context, List<AnswerQuestionsVO> questionsvos) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        answerQuestionsvos = questionsvos;
    }


    @Override
    public int getCount() {
        return answerQuestionsvos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row builds a ViewHolder; a recycled row reuses the one in its tag,
        // so the view lookups run once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_answer_question_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AnswerQuestionsVO answerQuestionsVO = answerQuestionsvos.get(position);
        holder.tvQuestion.setText(answerQuestionsVO.question);

        holder.rbOption1.setText(answerQuestionsVO.options1);
        holder.rbOption2.setText(answerQuestionsVO.options2);
        holder.rbOption3.setText(answerQuestionsVO.options3);
        holder.rbOption4.setText(answerQuestionsVO.options4);
        holder.rbOption5.setText(answerQuestionsVO.options5);

        // A recycled row still shows the choice made on the row it showed before: without the old
        // listener, show this item's own answer.
        holder.rgAnswer.setOnCheckedChangeListener(null);
        // A null answer passes -1, which clears the group. Otherwise the answer is a one-based
        // child index: "3" selects getChildAt(2), the third child, so the group's children must be
        // the five options in order and the stored value must parse to 1 to 5.
        holder.rgAnswer.check(answerQuestionsVO.answerresult == null ? -1
                : holder.rgAnswer.getChildAt(Integer.parseInt(answerQuestionsVO.answerresult) - 1).getId());
        // The item is captured from this bind, and each bind replaces the listener, so a recycled
        // row writes only to the item it now shows.
        holder.rgAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Ids other than the five options, such as -1 when the group is cleared, leave the
                // stored answer as it was.
                switch (checkedId) {
                    case R.id.rb_option1:
                        answerQuestionsVO.answerresult = "1";
                        break;
                    case R.id.rb_option2:
                        answerQuestionsVO.answerresult = "2";
                        break;
                    case R.id.rb_option3:
                        answerQuestionsVO.answerresult = "3";
                        break;
                    case R.id.rb_option4:
                        answerQuestionsVO.answerresult = "4";
                        break;
                    case R.id.rb_option5:
                        answerQuestionsVO.answerresult = "5";
                        break;
                }

            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public TextView tvQuestion;
        public RadioGroup rgAnswer;
        public RadioButton rbOption1;
        public RadioButton rbOption2;
        public RadioButton rbOption3;
        public RadioButton rbOption4;
        public RadioButton rbOption5;


        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvQuestion = (TextView) rootView.findViewById(R.id.tv_question);
            this.rgAnswer = (RadioGroup) rootView.findViewById(R.id.rg_answer);
            this.rbOption1 = (RadioButton) rootView.findViewById(R.id.rb_option1);
            this.rbOption2 = (RadioButton) rootView.findViewById(R.id.rb_option2);
            this.rbOption3 = (RadioButton) rootView.findViewById(R.id.rb_option3);
            this.rbOption4 = (RadioButton) rootView.findViewById(R.id.rb_option4);
            this.rbOption5 = (RadioButton) rootView.findViewById(R.id.rb_option5);
        }

    }
}
