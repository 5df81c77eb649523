/*
 * Callback that delivers a login outcome both as a LoginData object and as a LoginResponse object.
 */
package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.LoginData;
import com.pelvito.core.model.response.LoginResponse;

public interface UpdateLoginInterface {
    void updateLogin(LoginData wsResult,
                     LoginResponse wsResponse);
}
