/*
 * Single-method callback that receives one exercise question response.
 */
package com.jallevo.app.qqk.question.exercise.widget

import com.jallevo.app.qqk.network.ExerciseQuestionResponse

interface UpdateUserAnswerListener {
    fun setParseData(question: ExerciseQuestionResponse)
}
