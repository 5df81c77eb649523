/*
 * Screen where the user types a city hall code. The accept button is enabled only while the
 * trimmed text is non-empty, and any edit hides the error. Validation looks the code up in the
 * local database. An unknown code slides in an error message. A known code, when online, hides the
 * keyboard, shows a progress dialog and one second later posts the installation or opens the
 * loading activity. A keyboard hidden to open the help page is shown again on return.
 */
package com.pelvito.core;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.model.data.CityHallData;

public class StartWithCodeActivity extends InitialActivity {

    private EditText codeEditText;
    private Button acceptButton;
    private TextView errorCodeText;
    private TextView aboutCodeText;
    private ScrollView scrollView;

    /**
     * Holds ocultarTeclado's result when the help page opens; onResume reopens the keyboard once
     * and clears it.
     */
    private boolean visualizarTecladoTmp;
    /**
     * Path appended to the server domain to build the help page address.
     */
    private static final String __WHAT_IS_IT_URL__ = "/es/codigo";
    private static final long __DEFAULT_TIME_ANIMATION__ = 300L;

    /**
     * Trimmed, so a code of only spaces counts as empty.
     */
    public String getCode() {
        return this.codeEditText.getText().toString().trim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        this.setTheme(R.style.DefaultActivityTheme);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start_with_code);
        this.setTitle(this.getResources().getString(R.string.app_name));
        this.loadComponents();
        // The error starts hidden without animation, before any listener can show or hide it.
        this.configInitialGUI();
        this.loadListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.visualizarTecladoTmp) {
            this.visualizarTeclado(this.codeEditText);
            this.visualizarTecladoTmp = false;
        }
    }

    private void configInitialGUI() {
        this.ocultarTextoError(false);
    }

    private void loadComponents() {
        this.scrollView = this.findViewById(R.id.scrollViewStartWithCode);
        this.codeEditText = this.findViewById(R.id.codeMunicipyEditText);
        this.acceptButton = this.findViewById(R.id.acceptButtonCode);
        this.errorCodeText = this.findViewById(R.id.errorCodeTextView);
        this.aboutCodeText = this.findViewById(R.id.aboutCodeTextView);
    }

    private void loadListeners() {
        // A tap on the scroll view's content hides the keyboard.
        this.scrollView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ocultarTeclado();
            }
        });
        this.aboutCodeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                visualizarTecladoTmp = ocultarTeclado();
                String urlView = Helpers.getInstance().getDomainUrlServer() + __WHAT_IS_IT_URL__;
                Helpers.getInstance().launchURLWebView(StartWithCodeActivity.this, null, urlView, null, null, true,
                        TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
            }
        });
        this.codeEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button state and the error are updated on every keystroke.
                acceptButton.setEnabled(getCode().length() > 0);
                ocultarTextoError(true);
            }
        });
        this.codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                // Only the Done action validates and consumes the event; other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validarCodigo();
                } else {
                    return false;
                }
                return true;
            }
        });
        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validarCodigo();
            }
        });
    }


    private void mostrarTextoError(boolean isAnimado) {
        this.errorCodeText.setVisibility(View.VISIBLE);
        // The height is measured now that the screen is laid out, at the width of the code field
        // above it, which fills the same parent.
        this.errorCodeText.measure(View.MeasureSpec.makeMeasureSpec(this.codeEditText.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float heightErrotText = this.errorCodeText.getMeasuredHeight();
        // Slides the error down by its measured height while fading it in. A duration of 0 makes
        // the change immediate. A hide started in the same frame no longer ends it as gone.
        this.errorCodeText.animate().translationY(heightErrotText).alpha(1.f).setDuration(isAnimado ? __DEFAULT_TIME_ANIMATION__ : 0L).withEndAction(null);
        // Posted so the scroll runs after the new layout. It scrolls by half the scroll view's
        // bottom edge to bring the error into view.
        this.scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, scrollView.getBottom() / 2);
            }
        });
    }

    private void ocultarTextoError(boolean isAnimado) {
        // The error is set gone once it has faded out, or at once without animation.
        if (!isAnimado)
            this.errorCodeText.setVisibility(View.GONE);
        this.errorCodeText.animate().translationY(0).alpha(0.f).setDuration(isAnimado ? __DEFAULT_TIME_ANIMATION__ : 0L).withEndAction(new Runnable() {
            public void run() {
                errorCodeText.setVisibility(View.GONE);
            }
        });
    }

    private void validarCodigo() {
        // Guards the Done key path, which is not blocked by the disabled button.
        if (this.getCode().length() == 0)
            return;
        final CityHallData munSelected = HelpersDataBase.getInstance().retrieveCityHallFromCode(this.getCode());
        if (munSelected != null) {
            // El municipio existe en la base de datos
            if (Helpers.getInstance().isConnectedToInternet(this.getApplicationContext()) == false) {
                Helpers.getInstance().showAlert(this, getString(R.string.error_network_title), getString(R.string.error_network_message),
                        null, getString(R.string.dialog_continue), false, null);
            } else {
                this.ocultarTeclado();
                Helpers.getInstance().showProgressDialog(this, R.string.act_startwithcode_process);
                // A no-argument Handler runs its task on the thread that created it, here the UI
                // thread, after 1000 ms.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the start screen there is no initialization-get case; every
                        // status except installation-post opens the loading activity.
                        switch (HelpersDataBase.getInstance().getInstallation().getStatusInstallation()) {
                            case __INSTALLATION_POST__:
                                realizarInstallationPOST(munSelected.getIdMunicipio());
                                break;
                            default:
                                launchActivity(LoadingActivity.class, null);
                                break;
                        }
                    }
                }, 1000);
            }
        } else {
            this.mostrarTextoError(true);
        }
    }
}
