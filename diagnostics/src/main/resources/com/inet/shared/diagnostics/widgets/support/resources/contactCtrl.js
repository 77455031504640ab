/* Contact support widget: loads the contact-support modules, which build the selection, files and send panel. */
Diag.supportModule = location.origin + '/com/inet/shared/diagnostics/widgets/support/resources/contact-support.js';

Diag.widgets.support = function (el, d, ctx) {
  import(Diag.supportModule).then(function (m) { return m.mount(el, Diag, ctx); }).catch(ctx.error);
};
