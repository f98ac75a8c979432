/*
 * Lists the operator names, and a tap starts DetailActivity carrying the tapped row's index as the
 * int extra "position". Back never finishes this screen and instead starts Back_Activity.
 */
package brivotix.simcardownernamejaniye.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import brivotix.simcardownernamejaniye.R;

/**
 * The operator list. Choosing one opens its steps in DetailActivity; back opens the exit screen.
 */
public class MainActivity extends AppCompatActivity {

    /** In the order of DetailActivity.applinks: the "position" extra indexes both. */
    public static String[] names = {
            "Airtel",
            "Aircel",
            "Idea",
            "Vodafone",
            "Telenor",
            "Tata Docomo",
            "Reliance",
            "Jio"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ListView list = (ListView) findViewById(R.id.list_operators);
        // ArrayAdapter shows the names in array order, so a row's position is also its index in
        // names.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                // The position runs from 0 to 7; tapping "Idea", for example, sends 2.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity stays on the stack beneath
        // Back_Activity.
        startActivity(new Intent(this, Back_Activity.class));
    }
}
