/*
 * Callback that receives the SettingList.AnswerType value the user chose.
 */
package com.cyvivia.kakh.utils.interfaces;

import com.cyvivia.kakh.remote.data.models.SettingList;

public interface SelectedAnswerType {
    void select (SettingList.AnswerType answerType);
}
