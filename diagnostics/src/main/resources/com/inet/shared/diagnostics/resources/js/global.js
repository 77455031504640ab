/* Client messages and error display for the diagnostics page. */
var Diag = window.Diag = window.Diag || {};

// Message of the client bundle (window.i18n, appended to diagnosticsCore.js) with {0}.. replaced.
Diag.msg = function (key) {
  var args = arguments, m = window.i18n && window.i18n[key];
  if (m == null) return key;
  return m.replace(/\{(\d+)\}/g, function (all, i) { return args[+i + 1] != null ? args[+i + 1] : all; });
};

Diag.errText = function (e) { return Diag.msg('error.prefix') + ' ' + (e && e.message ? e.message : e); };

Diag.error = function (el, e) {
  el.innerHTML = '';
  el.appendChild(Diag.el('div', { 'class': 'diag-status diag-err' }, Diag.errText(e)));
};

// Runs a promise-returning action from a button: disables it meanwhile and shows the error in out.
Diag.action = function (button, out, run) {
  button.disabled = true;
  if (out) { out.className = 'diag-result'; out.textContent = Diag.msg('status.running'); }
  return Promise.resolve().then(run).catch(function (e) {
    if (out) { out.className = 'diag-result diag-err'; out.textContent = Diag.errText(e); }
  }).then(function () { button.disabled = false; });
};
