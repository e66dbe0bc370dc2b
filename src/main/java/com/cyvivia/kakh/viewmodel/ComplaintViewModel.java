/*
 * Exposes listing, sending, updating and deleting complaints by forwarding each call to the
 * repository from ComplaintRepository.getInstance() and returning its LiveData.
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.Complaint;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.repository.ComplaintRepository;

public class ComplaintViewModel extends AndroidViewModel {

    private ComplaintRepository repository = ComplaintRepository.getInstance();

    public ComplaintViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns one page of complaints, wrapped in Paginate.
     */
    public LiveData<ResponseDataObject<Paginate<Complaint>>> getComplaints(int page) {
        return repository.getComplaints(page);
    }

    /**
     * Forwards to sendComplaint, sending the title and description for the class id with no checks
     * here.
     */
    public LiveData<ResponseDataObject> sendCompaint(int classId, String title, String description) {
        return repository.sendComplaint(classId, title, description);
    }

    /**
     * Forwards to updateComplaint. Both the complaint id and the class id are required.
     */
    public LiveData<ResponseDataObject> updateCompaint(int complaintId, int classId, String title, String description) {
        return repository.updateComplaint(complaintId, classId, title, description);
    }

    /**
     * Deletes by complaint id alone, and the response is untyped.
     */
    public LiveData<ResponseDataObject> deleteComplaint(int complaintId) {
        return repository.deleteComplaint(complaintId);
    }
}
