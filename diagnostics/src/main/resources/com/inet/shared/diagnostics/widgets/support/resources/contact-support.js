/* Contact support: reads the support configuration and joins the selection, files and send panel. */
import { createSelection } from './contact-support-selection.js';
import { createFiles } from './contact-support-files.js';
import { createPanel } from './contact-support-panel.js';

export function mount(el, Diag, ctx) {
  const q = (w) => el.querySelector('[data-w=' + w + ']');
  return Diag.call('getSupportConfig').then((config) => {
    const address = q('address');
    address.textContent = config.supportEmail || '-';
    if (config.supportEmail) address.href = 'mailto:' + config.supportEmail;
    q('mailnote').hidden = config.emailServerConfigured;
    if (config.smtpConfigurationUrl) q('smtplink').href = config.smtpConfigurationUrl;
    const selection = createSelection(q('selection'), config, Diag);
    const files = createFiles(q('files'), config, Diag);
    createPanel(q('panel'), config, Diag, selection, files);
  }).catch(ctx.error);
}
