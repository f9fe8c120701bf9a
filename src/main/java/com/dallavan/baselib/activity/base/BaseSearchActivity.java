/*
 * Provides a screen with a toolbar search box over a RecyclerView. onCreate inflates the fixed
 * base layout and wires the toolbar with a back arrow that finishes the screen.
 * onCreateOptionsMenu builds an already-expanded SearchView, styles it with the hint from
 * getSearchHint, and passes each submitted query to onSearch. Subclasses fill recyclerView and
 * implement the two abstract methods.
 */
package com.dallavan.baselib.activity.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallavan.baselib.R;

import java.lang.reflect.Field;

/**
 * 有搜索框的Activity基类
 */

public abstract class BaseSearchActivity extends BaseActivity {

  protected Toolbar toolbar2;
  protected RecyclerView recyclerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews, which looks up toolbar and recyclerview in it.
    setContentView(R.layout.base_activity_search);

    initViews();
  }

  protected void initViews() {
    toolbar2 = (Toolbar) findViewById(R.id.toolbar);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

    setSupportActionBar(toolbar2);

    assert getSupportActionBar() != null;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar2.setNavigationIcon(R.drawable.base_back_black);
    toolbar2.setNavigationOnClickListener(this::onNavigationClick);
  }

  private void onNavigationClick(View v) {
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.base_menu_search, menu);

    MenuItem searchItem = menu.findItem(R.id.item_search);

    SearchView searchView = (SearchView) searchItem.getActionView();
    // search_src_text is the SearchView's own text field. It is cast to SearchAutoComplete so its
    // hint and text styling can be changed.
    SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
    autoComplete.setHintTextColor(ContextCompat.getColor(context, R.color.text_hint));
    autoComplete.setHint(getSearchHint());
    autoComplete.setTextSize(16);
    autoComplete.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
    searchView.setIconifiedByDefault(true);
    // Opens the search field right away instead of showing only the icon.
    searchView.onActionViewExpanded();
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Only submitted queries reach onSearch, and typing alone does nothing. Returning false
        // leaves the SearchView's default submit handling in place.
        onSearch(query);

        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        return false;
      }
    });

    // Both private fields are read by name through reflection. If a field is absent, the exception
    // is printed and the rest of the menu setup still runs.
    try {
      // 去除SearchView下划线
      Field mSearchPlate = searchView.getClass().getDeclaredField("mSearchPlate");
      mSearchPlate.setAccessible(true);
      View searchPlateView = (View) mSearchPlate.get(searchView);
      searchPlateView.setBackground(null);

      // 设置光标样式
      Field f = autoComplete.getClass().getSuperclass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
      f.setAccessible(true);
      f.set(autoComplete, R.drawable.base_edt_cursor);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    LinearLayout searchEditFrame = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchEditFrame.getLayoutParams();
    // Removes the left and right margins of the edit frame around the text field.
    params.leftMargin = 0;
    params.rightMargin = 0;
    searchEditFrame.setLayoutParams(params);

    return super.onCreateOptionsMenu(menu);
  }

  protected abstract void onSearch(String str);

  protected abstract String getSearchHint();

}
