/* Overview: one card per widget that has short details, filled by the widget's short template and function. */
Diag.widgets.overview = function (el, details, ctx) {
  var cards = Diag.$(el, '[data-w=cards]');
  (details.shortDetailList || []).forEach(function (sd) {
    var key = sd.widgetKey, body = Diag.el('div', { 'class': 'diag-card-body' });
    cards.appendChild(Diag.el('div', { 'class': 'diag-card', 'data-key': key },
      Diag.el('h3', {}, Diag.el('a', { href: '#' + key }, Diag.title(key))), body));
    Diag.load(body, Diag.url('getWidgetShortTemplate', { widgetkey: key })).then(function () {
      if (Diag.shorts[key]) Diag.shorts[key](body, sd);
    }).catch(function (e) { Diag.error(body, e); });
  });
  ctx.every(30000, function () {
    ctx.details().then(function (d) {
      (d.shortDetailList || []).forEach(function (sd) {
        var body = Diag.$(cards, '[data-key="' + sd.widgetKey + '"] .diag-card-body');
        if (body && Diag.shorts[sd.widgetKey]) Diag.shorts[sd.widgetKey](body, sd);
      });
    }).catch(ctx.error);
  });
};
