/*
 * Holds the listener, context and account record that each platform login subclass writes into;
 * startLogin and logout do nothing unless a subclass overrides them.
 */
package app.login;

import android.content.Context;

import com.lanteria.account.bean.CoreInfo;

import app.core.component.Component;
import app.core.login.TaskListener;

public abstract class BaseLogin implements Component {

  public TaskListener callback;
  public Context context;
  public CoreInfo accountInfo;

  public void startLogin(TaskListener listener) {

  }

  public void logout() {

  }

  public void setAccountInfo(CoreInfo accountInfo) {
    this.accountInfo = accountInfo;
  }
}
