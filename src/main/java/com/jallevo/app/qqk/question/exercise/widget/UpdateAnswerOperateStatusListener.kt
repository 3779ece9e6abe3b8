/*
 * Callback for turning answer controls on or off; taking the question is optional and does nothing
 * by default.
 */
package com.jallevo.app.qqk.question.exercise.widget

import com.jallevo.app.qqk.network.ExerciseQuestionResponse

interface UpdateAnswerOperateStatusListener {
    fun setEnable(isEnable: Boolean)

    fun setQuestion(question: ExerciseQuestionResponse) {}
}
