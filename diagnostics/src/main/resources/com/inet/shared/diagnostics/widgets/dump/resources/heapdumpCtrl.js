/* Dump widget: each dump extension is generated on the server and then offered as a download. */
Diag.widgets.heapdump = function (el, d) {
  var list = Diag.$(el, '[data-w=list]');
  (d.extensions || []).forEach(function (x) {
    var out = Diag.el('div', { 'class': 'diag-result' }), btn = Diag.el('button', { type: 'button', 'class': 'diag-btn diag-primary' }, x.buttonLabel);
    btn.onclick = function () {
      Diag.action(btn, out, function () {
        return Diag.call('generateDump', x.key).then(function () {
          var a = Diag.el('a', { href: Diag.url('getDump', { key: x.key }), download: '', 'class': 'diag-btn' }, Diag.msg('dump.download'));
          out.textContent = Diag.msg('dump.ready', Diag.fmt.time(Date.now())) + ' ';
          out.appendChild(a);
          a.click();
        });
      });
    };
    list.appendChild(Diag.el('div', { 'class': 'diag-card', 'data-key': x.key }, Diag.el('h3', {}, x.title), Diag.el('p', {}, x.description), btn, out));
  });
};
