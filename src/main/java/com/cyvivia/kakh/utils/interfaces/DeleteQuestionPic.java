/*
 * Callback that receives the position of the picture to delete.
 */
package com.cyvivia.kakh.utils.interfaces;

public interface DeleteQuestionPic {
    void delete (int position);
}
