/*
 * Empty interface extended by the login contract's presenter; declares no methods.
 */
package com.tordetix.xiaobumall.custom.customLogin.login;

interface BasePresenter {

}
