/*
 * Holds one question with up to five options and an answer result, as public fields, and can be
 * passed through Java serialization.
 */
package com.velvaren.credit.bean;

import java.io.Serializable;

public class AnswerQuestionsVO implements Serializable{

    public String answerresult;
    public String question;
    public String options1;
    public String options2;
    public String options3;
    public String options4;
    public String options5;

    /**
     * A null field prints as the text null inside the quotes; for example, an unset question shows
     * as question='null'.
     */
    @Override
    public String toString() {
        return "AnswerQuestionsVO{" +
                "answerresult='" + answerresult + '\'' +
                ", question='" + question + '\'' +
                ", options1='" + options1 + '\'' +
                ", options2='" + options2 + '\'' +
                ", options3='" + options3 + '\'' +
                ", options4='" + options4 + '\'' +
                ", options5='" + options5 + '\'' +
                '}';
    }
}
