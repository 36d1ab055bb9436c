package app.viewmodel.expense;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.caltalio.krishidiary.data.entity.Farm;

/**
 * Holds the farm shown by the farm expense row layout (FarmExpenseBinding), which binds its name.
 */
public class FarmExpenseViewModel extends ViewModel {
    private final MutableLiveData<Farm> farm = new MutableLiveData<>();

    public LiveData<Farm> getFarm() {
        return farm;
    }

    public void setFarm(Farm value) {
        farm.setValue(value);
    }
}
