package app.init;

import android.app.Application;

import com.caltalio.krishidiary.data.DiaryDatabase;

public class AppDatabaseInitializer {


    /**
     * Opens the database at application start instead of on first use.
     */
    public AppDatabaseInitializer(Application application) {
        //Don't delete this line. below class is created to initialized the database eagerly,
        // instead of lazily
        DiaryDatabase.getInstance(application.getApplicationContext()).farmDao();
    }
}
