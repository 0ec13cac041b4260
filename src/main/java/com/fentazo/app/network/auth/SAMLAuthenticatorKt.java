/*
 * Builds the HTTP requests of a SAML login and reads the pages it returns. buildLoginRequest posts
 * the credentials plus the AuthState carried in the login URL. parseFormXML scans a returned HTML
 * page for an error-code meta tag or for a form holding a SAMLResponse input, and returns that
 * input's value with the form's action. buildSAMLResponsePOST turns that pair into the POST that
 * delivers the response.
 */
package com.fentazo.app.network.auth;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class SAMLAuthenticatorKt {
   static final Request buildLoginRequest(final HttpUrl loginUrl, Authenticator.Credential credential) {
      String authState = loginUrl.queryParameter("AuthState");
      // AuthState is added without further percent-encoding. An absent parameter is sent as an
      // empty string rather than being left out.
      FormBody body = (new FormBody.Builder()).add("username", credential.getUsername()).add("password", credential.getPassword()).addEncoded("AuthState", authState == null ? "" : authState).build();
      // The query is stripped, so AuthState travels only in the form body and the POST goes to the
      // bare login path.
      HttpUrl url = loginUrl.newBuilder().query(null).build();
      return (new Request.Builder()).url(url).post(body).build();
   }

   public static final Request buildSAMLResponsePOST(Pair<String, String> samlResponseData) {
      // The pair order matches parseFormXML's result: first the SAMLResponse value, then the form
      // action used as the target URL.
      String SAMLResponse = samlResponseData.component1();
      String SAMLResponseUrl = samlResponseData.component2();
      FormBody body = (new FormBody.Builder()).add("SAMLResponse", SAMLResponse).build();
      return (new Request.Builder()).url(SAMLResponseUrl).post(body).build();
   }

   public static final CookieManager defaultCookieHandlerFactory() {
      return new CookieManager();
   }

   static final Pair<String, String> parseFormXML(InputStream inputStream, String baseUri) throws IOException {
      // A null charset lets Jsoup detect the encoding. baseUri is passed for resolving links, but
      // the action is later read raw, so a relative action stays relative.
      Document document = Jsoup.parse(inputStream, (String)null, baseUri);
      Iterator<Element> iterator = document.getElementsByTag("meta").iterator();

      Element form;
      // Any meta named errorcode aborts before forms are looked at, with its content as the
      // exception message.
      while(iterator.hasNext()) {
         form = iterator.next();
         if (Intrinsics.areEqual(form.attr("name"), "errorcode")) {
            String errorCode = form.attr("content");
            throw sneakyThrow(new SAMLException(errorCode));
         }
      }

      iterator = document.getElementsByTag("form").iterator();

      // The first input named SAMLResponse in document order wins, even if later forms hold one
      // too.
      while(iterator.hasNext()) {
         form = iterator.next();
         String action = form.attr("action");
         Elements inputs = form.getElementsByTag("input");
         Iterator<Element> inputIterator = inputs.iterator();

         while(inputIterator.hasNext()) {
            Element input = inputIterator.next();
            if (Intrinsics.areEqual(input.attr("name"), "SAMLResponse")) {
               String samlResponse = input.attr("value");
               return new Pair<>(samlResponse, action);
            }
         }
      }

      // A page with neither an error code nor a SAMLResponse input is reported as wrong login
      // details.
      throw sneakyThrow(new SAMLInvalidDetailsException("Incorrect login details."));
   }

   // Logs the text in chunks of at most 4000 characters
   private static final void printHTML(String tag, String html) {
      // Example: 9000 characters log as 4000, then 4000, then the last 1000, each via a recursive
      // call.
      if (html.length() > 4000) {
         String part = html.substring(0, 4000);
         Log.i(tag, part);
         part = html.substring(4000);
         printHTML(tag, part);
      } else {
         Log.i(tag, html);
      }

   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
