/*
 * Draws a header bar that switches between a plain label and a search field, with clear, back and
 * cancel buttons, and passes user actions to an EmWindowView listener. When the field gains focus
 * the keyboard opens, the text aligns to the start and the listener scrolls to the top; when focus
 * leaves, the text is centered again. The IME search action, the back key, button taps and
 * non-empty edits all call listener methods, so listener must be assigned before the user can
 * interact. setText updates the field and the label without firing the refresh callback.
 */
package com.drarino.appkit

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.widget.ImageViewCompat

class NavigationSearchBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

  companion object

  /**
   * Runs on every edit, including programmatic ones, so the clear button's visibility always
   * follows the field's content.
   */
  private val textWatcherForClearButton = object : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      updateClearButton(s)
    }
  }

  /**
   * Refreshes only for non-empty text, so clearing the field never triggers a refresh.
   */
  private val textWatcherForCallbacks = object : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      if (s.isNotEmpty()) {
        listener.refreshConfigurableUI()
      }
    }
  }

  private val searchField: EditText
  private val clearButton: ImageButton
  private val label: TextView
  private val backButton: ImageButton
  private val cancelButton: Button
  private val switcher: ViewSwitcher

  /**
   * Read by the watchers and the click, key and focus handlers; an unassigned lateinit throws on
   * first use.
   */
  lateinit var listener: EmWindowView

  init {
    inflate(context, R.layout.em_navigation_search_bar, this)

    searchField = findViewById(R.id.em_navigation_search_field)
    clearButton = findViewById(R.id.em_navigation_search_clear)
    label = findViewById(R.id.em_navigation_label)
    backButton = findViewById(R.id.em_navigation_back)
    cancelButton = findViewById(R.id.em_navigation_cancel)
    switcher = findViewById(R.id.em_navigation_switcher)

    // The bar gets 16 dp padding on the top and sides and 8 dp at the bottom.
    val padding = ViewExtensionsKt.dpToPx(this, 16)

    setPadding(padding, padding, padding, padding / 2)
    setOnClickListener { onBarClicked() }

    searchField.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
      if (hasFocus) {
        onSearchFocused()
      } else {
        onSearchUnfocused()
      }
    }

    // Only the search action is consumed; returning false for other actions lets the default
    // handling run.
    searchField.setOnEditorActionListener { editText, actionId, keyEvent ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        listener.search(searchField.text.toString())
        true
      } else {
        false
      }
    }

    // Back is handled on key release and consumed, so the field hands focus to the listener's view
    // instead of running the default back behavior.
    searchField.setOnKeyListener { v, keyCode, event ->
      if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
        yieldFocus(listener)
        true
      } else {
        false
      }
    }

    searchField.addTextChangedListener(textWatcherForClearButton)
    searchField.addTextChangedListener(textWatcherForCallbacks)

    // Setting empty text also hides the clear button through its watcher; focus is then put back
    // on the field.
    clearButton.setOnClickListener {
      searchField.setText("")
      searchField.requestFocus()
    }

    backButton.setOnClickListener {
      listener.dispatchBackPressed(ExperienceChangeCause.TAP_BACK_BUTTON_UI)
    }

    cancelButton.setOnClickListener {
      listener.removeScreenView()
    }
  }

  private fun onBarClicked() {
    // Child 1 is the state chosen by setSearchable(true), so a tap on the bar focuses the field
    // only in that state.
    if (switcher.displayedChild == 1) {
      searchField.requestFocus()
    }

    listener.scrollToTop()
  }

  private fun updateClearButton(sequence: CharSequence) {
    clearButton.visibility = if (sequence.isEmpty()) View.GONE else View.VISIBLE
  }

  private fun onSearchFocused() {
    showKeyboard()

    (searchField as TextView).gravity = Gravity.START or Gravity.CENTER_VERTICAL
    listener.scrollToTop()

    // The comparison `!= false` is true for both null and empty text, and in either case the
    // current screen is stopped.
    if (searchField.text?.toString()?.isEmpty() != false) {
      listener.stopCurrentScreen()
    }
  }

  private fun onSearchUnfocused() {
    searchField.gravity = Gravity.CENTER
  }

  private fun showKeyboard() =
    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)

  private fun hideKeyboard() =
    imm.hideSoftInputFromWindow(windowToken, 0)

  /**
   * Fetched again on every access instead of being cached.
   */
  private val imm
    get() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

  fun setBackButtonVisible(visible: Boolean) {
    backButton.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setCancelButtonVisible(visible: Boolean) {
    cancelButton.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setPrimaryColor(color: Int) {
    label.setTextColor(color)
    backButton.apply {
      ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
    }
  }

  fun setSearchHint(hint: String) {
    searchField.hint = hint
  }

  fun setSearchTextColor(color: Int) {
    searchField.setTextColor(color)
  }

  fun setSearchable(visible: Boolean) {
    switcher.displayedChild = if (visible) 1 else 0
  }

  /**
   * Only the callback watcher is removed during the update, so programmatic text skips
   * refreshConfigurableUI while the clear button still updates.
   */
  fun setText(s: String?) {
    searchField.removeTextChangedListener(textWatcherForCallbacks)
    searchField.setText(s)
    label.text = s
    searchField.addTextChangedListener(textWatcherForCallbacks)
  }

  /**
   * The keyboard is closed through this bar's window token before focus moves; if focus leaves the
   * field, onSearchUnfocused centers its text.
   */
  fun yieldFocus(nextFocus: View) {
    hideKeyboard()
    nextFocus.requestFocus()
  }

}
