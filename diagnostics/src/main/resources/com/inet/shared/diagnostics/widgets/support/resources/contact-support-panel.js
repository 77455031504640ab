/* Contact support: download the support data, or send it with the problem description by e-mail. */
export function createPanel(el, config, Diag, selection, files) {
  const sender = Diag.el('input', { type: 'email', size: 40 });
  const text = Diag.el('textarea', { rows: 8, cols: 50, placeholder: Diag.msg('support.description.placeholder') });
  const send = Diag.el('button', { type: 'button', 'class': 'diag-btn diag-primary' }, Diag.msg('support.sendButton'));
  const download = Diag.el('a', { 'class': 'diag-btn', download: '' }, Diag.msg('support.download'));
  const out = Diag.el('div', { 'class': 'diag-result' });
  download.onclick = () => {
    const params = { keys: selection.keys() }, configs = selection.configs();
    Object.keys(configs).forEach((k) => { params['config_' + k] = JSON.stringify(configs[k]); });
    download.href = Diag.url('downloadSupportData', params);
    out.className = 'diag-result';
    out.textContent = files.count() ? Diag.msg('support.download.noFiles') : '';
  };
  send.onclick = () => Diag.action(send, out, () => files.ids().then((ids) => Diag.call('sendSupportEmail', {
    selectedDataKeys: selection.keys(), senderEmail: sender.value.trim(), problemDescription: text.value,
    uploadedFileIds: ids, extensionConfigurations: selection.configs()
  })).then(() => { out.textContent = Diag.msg('support.sent', config.supportEmail || ''); }));
  el.append(
    Diag.el('label', { 'class': 'diag-field' }, Diag.el('span', {}, Diag.msg('support.sender')), sender),
    Diag.el('label', { 'class': 'diag-field' }, Diag.el('span', {}, Diag.msg('support.description')), text),
    Diag.el('div', { 'class': 'diag-toolbar' }, send, download), out);
}
